/*
 * Tests the Swedbank payment authorization screen with a new customer whose Swedbank card is
 * unverified. pay() creates a payment and passes it as JSON in the authorizingPayment extra, then
 * waits for the payment fragment and checks the order's amount and currency. It can also recreate
 * the screen. Finally it applies the test's action and returns the result code together with the
 * payment's backend state. The cases cover capture, recreation without a second attempt, cancel
 * with and without revert, failure, and back.
 */
package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.google.gson.JsonObject
import com.swedbankpay.mobilesdk.PaymentOrder
import com.swedbankpay.mobilesdk.PaymentViewModel.State
import com.swedbankpay.mobilesdk.PaymentViewModel.TerminalFailure
import com.swedbankpay.mobilesdk.paymentViewModel
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.newCustomer
import com.zennovex.zennovex.newPayment
import com.zennovex.zennovex.stateOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwedbankPaymentAuthorizationActivityTest {

    /**
     * Reassigned by every pay() call, so it holds the latest payment for lookups afterwards.
     */
    private lateinit var payment: JsonObject

    /**
     * A new customer's unverified card pays; [act] on the shown payment fragment (after the screen is recreated, with
     * [recreate]); the result code and the payment's state.
     */
    private fun pay(extras: Intent.() -> Unit = {}, recreate: Boolean = false, act: SwedbankPaymentAuthorizationActivity.() -> Unit): Pair<Int, String> {
        val app = newCustomer(SignupPaymentMethod(PaymentProvider.Swedbank, true, instrumentType = SwedbankPaymentInstrumentType.CreditCard))
        payment = app.newPayment()
        val controller = Robolectric.buildActivity(SwedbankPaymentAuthorizationActivity::class.java,
            Intent().putExtra("authorizingPayment", payment.toString()).apply(extras)).setup()
        idleUntil { controller.get().supportFragmentManager.findFragmentByTag("PaymentFragment") != null }
        // The order is read from the shown fragment's arguments, so the amount and currency
        // checked are those on screen.
        val order = controller.get().supportFragmentManager.findFragmentByTag("PaymentFragment")!!.requireArguments().getSerializable("paymentOrder") as PaymentOrder
        assertEquals(24900L to "CZK", order.amount to order.currency?.currencyCode)
        // recreate() rebuilds the activity, and the action then runs on the new instance.
        val screen = if (recreate) controller.recreate().get() else controller.get()
        screen.act()
        idleUntil { screen.isFinishing }
        return shadowOf(screen).resultCode to stateOf(payment)
    }

    @Test
    fun attemptsFirstShowsTheOrderAndCapturesWhenComplete() {
        assertEquals(RESULT_OK to "Captured", pay { paymentViewModel.setState(State.COMPLETE) })
    }

    @Test
    fun recreatedScreenGoesOnWithTheShownOrderWithoutAttemptingAgain() {
        assertEquals(RESULT_OK to "Captured", pay(recreate = true) { paymentViewModel.setState(State.COMPLETE) })
        // A single attempt shows that the recreated screen went on with the order already shown.
        assertEquals(1, backend.get("payments", payment["id"].asInt)["attempts"].asInt)
    }

    @Test
    fun cancelRevertsUnlessToldNotToFailureFailsAndBackReverts() {
        // Cancel closes the payment unless revertOnCancel is false, which leaves it Authorizing. A
        // terminal failure returns -20001 and leaves the payment Authorizing, and back closes it.
        assertEquals(RESULT_CANCELED to "Closed", pay { paymentViewModel.setState(State.CANCELED) })
        assertEquals(RESULT_CANCELED to "Authorizing", pay({ putExtra("revertOnCancel", false) }) { paymentViewModel.setState(State.CANCELED) })
        assertEquals(-20001 to "Authorizing", pay { paymentViewModel.setState(State.FAILURE, terminalFailure = TerminalFailure("declined")) })
        assertEquals(RESULT_CANCELED to "Closed", pay { onBackPressed() })
    }
}
