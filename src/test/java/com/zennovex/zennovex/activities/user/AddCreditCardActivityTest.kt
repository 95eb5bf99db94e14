/*
 * Tests adding a card. A fresh customer's form is filled partly by typing and partly by a
 * simulated card scan result, then Done starts a payment confirmation screen, which is run and
 * whose result is handed back. addCard leaves the activity in screen so that each test can assert
 * on its final state.
 */
package com.zennovex.zennovex.activities.user

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.stripe.android.view.CardInputWidget
import com.zennovex.zennovex.R
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.latestDialogText
import com.zennovex.zennovex.newCustomer
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddCreditCardActivityTest {

    /**
     * Set by addCard and read by the tests once it returns.
     */
    private lateinit var screen: AddCreditCardActivity

    /** A new customer scans [number], types the rest and taps Done; the 3-D Secure screen it opens runs; its result returns. */
    private fun addCard(number: String) {
        newCustomer()
        val controller = Robolectric.buildActivity(AddCreditCardActivity::class.java).setup()
        screen = controller.get()
        val widget = screen.findViewById<CardInputWidget>(R.id.credit_card_form)
        val done = screen.findViewById<View>(R.id.done_button)
        // Sets the number if one is given, then expiry 12/2030 and CVC 123, then clicks the root
        // layout before Done's state is checked.
        fun type(number: String?) {
            number?.let { widget.setCardNumber(it) }
            widget.setExpiryDate(12, 2030)
            widget.setCvcCode("123")
            screen.findViewById<View>(R.id.root_layout).performClick()
        }
        // Done starts disabled, and it is still disabled after the first typed number. It only
        // enables once the scanned [number] is in place.
        assertFalse(done.isEnabled)
        type("4000000000003221")
        assertFalse(done.isEnabled)

        screen.findViewById<View>(R.id.scan_button).performClick()
        val scan = shadowOf(screen).nextStartedActivityForResult
        // The screen is paused while the scan result is delivered and resumed afterwards, the same
        // order in which a result comes back from an activity that covered this one.
        controller.pause()
        shadowOf(screen).receiveResult(scan.intent, RESULT_OK,
            Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, CreditCard(number, 0, 0, null, null, null)))
        controller.resume()
        // null keeps the scanned number and re-enters only the expiry and CVC, so the widget's
        // number must equal [number].
        type(null)
        assertEquals(number, widget.card!!.number)
        assertTrue(done.isEnabled)

        done.performClick()
        // Done works asynchronously, so the confirmation intent is only taken once something has
        // been started for a result.
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val sca = shadowOf(screen).nextStartedActivityForResult
        val confirmation = Robolectric.buildActivity(BraintreePaymentConfirmationActivity::class.java, sca.intent).setup().get()
        idleUntil { confirmation.isFinishing }
        // Returns the confirmation's own result code and intent to this screen, which is where the
        // added card is decided.
        shadowOf(screen).receiveResult(sca.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
    }

    @Test
    fun cardNeedingVerificationIsAddedAfter3DSecure() {
        addCard("4000000000003220")
        // The screen finishes only after a successful verification. The customer's payment method
        // then reads "Card ending" followed by the last four digits, 3220 here.
        idleUntil { screen.isFinishing }

        assertEquals(RESULT_OK, shadowOf(screen).resultCode)
        val customer = backend.get("customers", screen.userService.session!!.user.customerId!!)
        assertEquals("Card ending 3220", customer["payment"].asJsonObject["paymentMethod"].asJsonObject["description"].asString)
    }

    @Test
    fun partlyTypedCardStaysWhenTheUserLeavesAndComesBack() {
        newCustomer()
        val controller = Robolectric.buildActivity(AddCreditCardActivity::class.java).setup()
        // Text goes straight into the Stripe widget's number field, and pausing and resuming must
        // leave it exactly as typed.
        val number = controller.get().findViewById<EditText>(com.stripe.android.R.id.card_number_edit_text)
        number.setText("4242 4242")
        val typed = number.text.toString()
        controller.pause().resume()
        assertEquals(typed, number.text.toString())
    }

    @Test
    fun declinedVerificationStaysWithTheMessage() {
        addCard("4000000000090003")
        // A declined verification shows the declined message in a dialog and leaves the screen
        // open.
        assertEquals(screen.getString(R.string.validation_credit_card_declined), latestDialogText())
        assertFalse(screen.isFinishing)
    }
}
