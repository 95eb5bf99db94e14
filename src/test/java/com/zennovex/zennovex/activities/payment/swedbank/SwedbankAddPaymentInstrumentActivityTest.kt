/*
 * Exercises the Swedbank add-instrument screen for a new customer. It taps views with real touch
 * events and drives the SDK's payment view model by hand. chooseCard checks which buttons show for
 * the customer type and starts a card verification; touch waits until a new verification fragment,
 * not the earlier one, holds a payment fragment. One test expects a completed verification to
 * become the customer's verified card, finishing with RESULT_OK. The other expects a cancel to
 * show no dialog and a failure to show the generic error, with the screen kept open and the card
 * choosable again.
 */
package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity.RESULT_OK
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.swedbankpay.mobilesdk.PaymentViewModel.State
import com.swedbankpay.mobilesdk.PaymentViewModel.TerminalFailure
import com.swedbankpay.mobilesdk.paymentViewModel
import com.zennovex.zennovex.R
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.latestDialogText
import com.zennovex.zennovex.models.CustomerType
import com.zennovex.zennovex.newCustomer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SwedbankAddPaymentInstrumentActivityTest {

    /** A new customer of [type] opens the screen; CarPay's visibility; the card chosen, its verification order shown. */
    private fun chooseCard(type: CustomerType, carPay: Int): SwedbankAddPaymentInstrumentActivity {
        newCustomer(type = type)
        val screen = Robolectric.buildActivity(SwedbankAddPaymentInstrumentActivity::class.java).setup().get()
        assertEquals(carPay, screen.findViewById<View>(R.id.carpay).visibility)
        // The skip button is expected to be hidden here, whatever the customer type.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.skip_button).visibility)
        touch(screen, R.id.card)
        return screen
    }

    /** A finger's tap on the middle of the view [id]: the view on top there gets it. A new verification order shows. */
    private fun touch(screen: SwedbankAddPaymentInstrumentActivity, id: Int) {
        fun verification() = screen.supportFragmentManager.findFragmentByTag("SwedbankVerificationFragment")
        // Runs pending main-looper work first, so the view is laid out and any earlier
        // verification has settled before it is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val before = verification()
        val view = screen.findViewById<View>(id)
        // The view's window position plus half its size gives its centre. A down and then an up
        // event there reaches whichever view is on top, as a finger would.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        // The identity check against the earlier fragment makes the wait end only for a newly
        // created verification.
        idleUntil { verification()?.takeIf { it !== before }?.childFragmentManager?.findFragmentByTag("PaymentFragment") != null }
    }

    @Test
    fun verifiedCardBecomesTheCustomersPaymentMethod() {
        val screen = chooseCard(CustomerType.PrivatePerson, View.VISIBLE)
        screen.paymentViewModel.setState(State.COMPLETE)
        idleUntil { screen.isFinishing }

        assertEquals(RESULT_OK, shadowOf(screen).resultCode)
        val method = backend.get("customers", screen.userService.session!!.user.customerId!!)["payment"].asJsonObject["paymentMethod"].asJsonObject
        assertEquals("Swedbank CreditCard true", "${method["provider"].asString} ${method["instrumentType"].asString} ${method["verified"].asBoolean}")
    }

    @Test
    fun companiesGetNoCarPayAndChooseAgainAfterACancelWithoutErrorOrAFailureWithOne() {
        val screen = chooseCard(CustomerType.Company, View.GONE)
        screen.paymentViewModel.setState(State.CANCELED)
        // After a cancel, the card can be chosen again and no dialog is shown.
        touch(screen, R.id.card)
        assertNull(ShadowDialog.getLatestDialog())
        screen.paymentViewModel.setState(State.FAILURE, terminalFailure = TerminalFailure("Card declined"))
        idleUntil { ShadowDialog.getLatestDialog() != null }

        assertEquals(screen.getString(R.string.error_generic), latestDialogText())
        assertFalse(screen.isFinishing)
        // The error dialog is dismissed, and then the card is chosen once more.
        ShadowDialog.getLatestDialog().dismiss()
        touch(screen, R.id.card)
    }
}
