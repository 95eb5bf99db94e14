package com.zennovex.zennovex.activities.payment.swedbank

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.swedbankpay.mobilesdk.PaymentOrder
import com.swedbankpay.mobilesdk.PaymentViewModel.State
import com.swedbankpay.mobilesdk.PaymentViewModel.TerminalFailure
import com.swedbankpay.mobilesdk.paymentViewModel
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

    /** A new customer's unverified card pays; [act] on the shown payment fragment; the result code and the payment's state. */
    private fun pay(extras: Intent.() -> Unit = {}, act: SwedbankPaymentAuthorizationActivity.() -> Unit): Pair<Int, String> {
        val app = newCustomer(SignupPaymentMethod(PaymentProvider.Swedbank, true, instrumentType = SwedbankPaymentInstrumentType.CreditCard))
        val payment = app.newPayment()
        val screen = Robolectric.buildActivity(SwedbankPaymentAuthorizationActivity::class.java,
            Intent().putExtra("authorizingPayment", payment.toString()).apply(extras)).setup().get()
        idleUntil { screen.supportFragmentManager.findFragmentByTag("PaymentFragment") != null }
        val order = screen.supportFragmentManager.findFragmentByTag("PaymentFragment")!!.requireArguments().getSerializable("paymentOrder") as PaymentOrder
        assertEquals(24900L to "CZK", order.amount to order.currency?.currencyCode)
        screen.act()
        idleUntil { screen.isFinishing }
        return shadowOf(screen).resultCode to stateOf(payment)
    }

    @Test
    fun attemptsFirstShowsTheOrderAndCapturesWhenComplete() {
        assertEquals(RESULT_OK to "Captured", pay { paymentViewModel.setState(State.COMPLETE) })
    }

    @Test
    fun cancelRevertsUnlessToldNotToFailureFailsAndBackReverts() {
        assertEquals(RESULT_CANCELED to "Closed", pay { paymentViewModel.setState(State.CANCELED) })
        assertEquals(RESULT_CANCELED to "Authorizing", pay({ putExtra("revertOnCancel", false) }) { paymentViewModel.setState(State.CANCELED) })
        assertEquals(-20001 to "Authorizing", pay { paymentViewModel.setState(State.FAILURE, terminalFailure = TerminalFailure("declined")) })
        assertEquals(RESULT_CANCELED to "Closed", pay { onBackPressed() })
    }
}
