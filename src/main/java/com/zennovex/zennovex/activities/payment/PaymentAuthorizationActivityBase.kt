/*
 * Base for activities that authorize a payment and then finish with a result code for the caller.
 * A failure is turned into one of three outcomes: cancelled, card expired or general payment
 * failure. The general and expired outcomes are logged through finishError. It also holds the
 * intent extra keys and the revert-on-cancel flag, which is true unless the optional extra
 * supplies another value.
 */
package com.zennovex.zennovex.activities.payment

import android.app.Activity
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.user.PaymentConfirmationActivityBase
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.models.PaymentErrorDetails
import com.zennovex.zennovex.models.PaymentErrorType
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.utils.Json
import javax.inject.Inject
import timber.log.Timber

abstract class PaymentAuthorizationActivityBase : BaseActivity() {
    companion object {
        /**
         * Intent extra key names; the second one is read into revertOnCancel below.
         */
        const val EXTRA_IN_AUTHORIZING_PAYMENT = "authorizingPayment"
        const val EXTRA_IN_REVERT_ON_CANCEL = "revertOnCancel"
    }
    @Inject protected lateinit var paymentMethodService: PaymentMethodService

    /**
     * The extra is optional, so the default of true stays when the caller leaves it out.
     */
    @IntentExtra(value=EXTRA_IN_REVERT_ON_CANCEL, required = false)
    protected var revertOnCancel = true

    protected fun handlePaymentFailure(state: PaymentState, errorDetails: PaymentErrorDetails?) {
        // The details are serialized to JSON only for this debug log line.
        Timber.d("handlePaymentFailure error: %s", Json.stringify(errorDetails))
        // The message falls back to the error type, then to "Error" when there are no details.
        // With no details the else branch applies, giving RESULT_CODE_PAYMENT_FAILED.
        val errMsg = errorDetails ?.let { it.message ?: it.type} ?: "Error"
        when(errorDetails ?.paymentErrorType) {
            // A user cancel bypasses finishError, so nothing is logged and the caller gets
            // RESULT_CANCELED.
            PaymentErrorType.PaymentCancelledByUser -> finish(Activity.RESULT_CANCELED)
            PaymentErrorType.CardExpired -> finishError(errMsg, PaymentConfirmationActivityBase.RESULT_CODE_CARD_EXPIRED)
            else -> finishError(errMsg)
        }
    }

    /**
     * Callers that pass no result code get the general payment-failed code.
     */
    protected fun finishError(msg: String, errorResult: Int = PaymentConfirmationActivityBase.RESULT_CODE_PAYMENT_FAILED) {
        log(msg)
        finish(errorResult)
    }
}
