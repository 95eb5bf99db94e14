@file:JvmName("PaymentConfirmations")

package com.zennovex.zennovex.utils

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.payment.PaymentAuthorizationActivityBase
import com.zennovex.zennovex.activities.payment.swedbank.SwedbankPaymentAuthorizationActivity
import com.zennovex.zennovex.activities.payment.vipps.VippsPaymentAuthorizationActivity
import com.zennovex.zennovex.activities.user.BraintreePaymentConfirmationActivity
import com.zennovex.zennovex.activities.user.PaymentConfirmationActivityBase
import com.zennovex.zennovex.fragments.BaseFragment
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.PendingPayment
import kotlin.reflect.KClass

/**
 * The payment of [pending] when it still needs authentication or authorization, else null.
 */
fun paymentToConfirm(pending: PendingPayment?): Payment? =
    pending?.payment?.takeIf { it.requiresAuthentication || it.requiresAuthorization }

/**
 * Starts, for result on [host] (a BaseActivity or BaseFragment), the screen of the payment's
 * provider that confirms it.
 */
fun startPaymentConfirmation(host: Any, payment: Payment, requestCode: Int) {
    when (payment.provider) {
        PaymentProvider.Vipps -> startForResult(host, VippsPaymentAuthorizationActivity::class,
            PaymentAuthorizationActivityBase.EXTRA_IN_AUTHORIZING_PAYMENT, payment, requestCode)
        PaymentProvider.Swedbank -> startForResult(host, SwedbankPaymentAuthorizationActivity::class,
            PaymentAuthorizationActivityBase.EXTRA_IN_AUTHORIZING_PAYMENT, payment, requestCode)
        else -> startForResult(host, BraintreePaymentConfirmationActivity::class,
            PaymentConfirmationActivityBase.EXTRA_IN_AUTHENTICATING_PAYMENT, payment, requestCode)
    }
}

/**
 * Starts BraintreePaymentConfirmationActivity in PaymentMethod mode for [paymentMethod].
 */
fun startPaymentMethodAuthentication(host: Any, paymentMethod: PaymentMethod, requestCode: Int) =
    startForResult(host, BraintreePaymentConfirmationActivity::class,
        PaymentConfirmationActivityBase.EXTRA_IN_PAYMENT_METHOD, paymentMethod, requestCode)

private fun startForResult(host: Any, cls: KClass<out BaseActivity>, key: String, value: Any, requestCode: Int) {
    when (host) {
        is BaseFragment -> host.startActivity(cls) {
            forResult(requestCode)
            putObjectExtra(key, value)
        }
        is BaseActivity -> host.startActivity(cls) {
            forResult(requestCode)
            putObjectExtra(key, value)
        }
        else -> throw IllegalArgumentException("Cannot start a payment confirmation from $host")
    }
}

/**
 * [paymentMethod] carrying the nonce that 3-D Secure returned.
 */
fun withNonce(paymentMethod: PaymentMethod, nonce: String?): PaymentMethod =
    paymentMethod.copy(paymentMethodNonce = nonce)

/**
 * The message for a confirmation screen's failure result code; null for any other code.
 */
fun paymentFailureMessage(resultCode: Int): Int? = when (resultCode) {
    PaymentConfirmationActivityBase.RESULT_CODE_PAYMENT_FAILED -> R.string.payment_confirmation_failed
    PaymentConfirmationActivityBase.RESULT_CODE_CARD_EXPIRED -> R.string.payment_confirmation_card_expired
    PaymentConfirmationActivityBase.RESULT_CODE_TIMEOUT -> R.string.payment_confirmation_timeout
    PaymentConfirmationActivityBase.RESULT_CODE_GENERIC_ERROR -> R.string.error_generic
    else -> null
}

/**
 * Shows why a payment confirmation failed ([messageId], or the plain failure text without one);
 * [onDismiss] runs when the user closes the dialog.
 */
fun showPaymentAuthenticationError(activity: BaseActivity, messageId: Int?, onDismiss: () -> Unit = {}) {
    displayErrorDialog(activity, ErrorAction(ErrorActionType.ShowDialog,
        messageId ?: R.string.payment_confirmation_failed,
        button = ErrorActionButton(R.string.common_ok) { onDismiss() }))
}

@JvmName("showPaymentAuthenticationErrorOn")
fun BaseActivity.showPaymentAuthenticationError(messageId: Int?, onDismiss: () -> Unit = {}) =
    showPaymentAuthenticationError(this, messageId, onDismiss)
