/*
 * Checks how PaymentPaymentUtil handles payments from a host EntryActivity and reports them to its
 * listener. The listener records each call as text in heard, so order and ids can be compared in
 * one assert. A matching pending payment is reported at once, and a payment needing authorization
 * opens its provider's screen. One needing authentication starts a screen for result, and the util
 * maps the result code to a listener call.
 */
package com.zennovex.zennovex.utils

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankPaymentAuthorizationActivity
import com.zennovex.zennovex.activities.payment.vipps.VippsPaymentAuthorizationActivity
import com.zennovex.zennovex.activities.user.BraintreePaymentConfirmationActivity
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.PendingPayment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentUtilTest {

    @Test
    fun confirmsOnTheProvidersScreenAndTakesOnlyItsOwnResults() {
        backend
        val host = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        // Drops activities started during the host's setup, so the next started one is the util's.
        shadowOf(host).clearNextStartedActivities()
        val heard = mutableListOf<String>()
        val util = PaymentPaymentUtil()
        util.listener = object : PaymentUtil.PaymentConfirmationListener<Payment> {
            override fun onPaymentConfirmationSuccessful(data: Payment) { heard += "ok ${data.id}" }
            override fun onPaymentConfirmationCancelled(data: Payment) { heard += "cancelled ${data.id}" }
            override fun onPaymentConfirmationFailed(data: Payment, messageId: Int?) { heard += "failed ${data.id} $messageId" }
        }

        util.handlePendingPayment(host, object : PendingPayment { override val payment = Payment(1) }, Payment(1))
        assertEquals(listOf("ok 1"), heard)
        assertNull(shadowOf(host).nextStartedActivity)

        for ((provider, screen) in listOf(PaymentProvider.Braintree to BraintreePaymentConfirmationActivity::class.java,
                PaymentProvider.Vipps to VippsPaymentAuthorizationActivity::class.java,
                PaymentProvider.Swedbank to SwedbankPaymentAuthorizationActivity::class.java)) {
            util.handlePayment(host, Payment(2, provider, requiresAuthorization = true))
            val intent = shadowOf(host).nextStartedActivityForResult.intent
            assertEquals(screen.name, intent.component!!.className)
            // Braintree's screen takes the payment under authenticatingPayment, the other two
            // under authorizingPayment.
            assertTrue(intent.hasExtra(if (provider == PaymentProvider.Braintree) "authenticatingPayment" else "authorizingPayment"))
        }

        heard.clear()
        // Ids equal indexes, so each entry in heard lines up with a code. Id 0 with RESULT_OK
        // gives ok and id 1 with RESULT_CANCELED gives cancelled. -20001, -20002 and -20003 give
        // failure with the failed, card-expired and timeout messages, and -20000 gives the generic
        // error.
        val codes = listOf(RESULT_OK, RESULT_CANCELED, -20001, -20002, -20003, -20000)
        for ((id, code) in codes.withIndex()) {
            util.handlePayment(host, Payment(id, requiresAuthentication = true))
            val request = shadowOf(host).nextStartedActivityForResult.requestCode
            // A request code one off is refused and calls nothing, since heard must end with
            // exactly one entry per payment.
            assertFalse(util.handleActivityResult(request + 1, code, null))
            assertTrue(util.handleActivityResult(request, code, null))
        }
        assertEquals(listOf("ok 0", "cancelled 1", "failed 2 ${R.string.payment_confirmation_failed}",
            "failed 3 ${R.string.payment_confirmation_card_expired}", "failed 4 ${R.string.payment_confirmation_timeout}",
            "failed 5 ${R.string.error_generic}"), heard)
    }
}
