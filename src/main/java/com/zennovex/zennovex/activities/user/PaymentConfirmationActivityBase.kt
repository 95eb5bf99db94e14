/*
 * Drives a payment or payment-method authentication screen and ends it with a result code.
 * onCreate picks a branch from the subclass's mode. Both branches wait for initPaymentLibrary,
 * then call the subclass start hook at most once, guarded by authenticationStarted, and finish
 * with RESULT_CODE_GENERIC_ERROR if initialization fails. In Payment mode, payment updates from
 * paymentMethodService go into a BehaviorSubject, which waitForPaymentStateChangeAndFinish later
 * reads to decide when to finish. A loading dialog is shown while the activity is resumed.
 */
package com.zennovex.zennovex.activities.user

import android.os.Bundle

import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.loading
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.models.PaymentStateChangeMessage
import com.zennovex.zennovex.reflection.Persistent
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.PaymentMethodService

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

import timber.log.Timber

abstract class PaymentConfirmationActivityBase : BaseActivity() {

    enum class Mode {
        Payment, PaymentMethod
    }

    companion object {
        /**
         * Negative values keep these failures apart from RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val RESULT_CODE_GENERIC_ERROR = -20000
        const val RESULT_CODE_PAYMENT_FAILED = -20001
        const val RESULT_CODE_CARD_EXPIRED = -20002
        const val RESULT_CODE_TIMEOUT = -20003

        const val EXTRA_IN_AUTHENTICATING_PAYMENT = "authenticatingPayment"
        const val EXTRA_IN_PAYMENT_METHOD = "payment_method"

        /**
         * Uses the same key as EXTRA_IN_PAYMENT_METHOD, so the result extra has the same name as
         * the input one.
         */
        const val EXTRA_OUT_PAYMENT_METHOD = "payment_method"
    }

    /**
     * Set before the start hook runs, so the filter in both flows drops any later
     * initPaymentLibrary emission instead of starting authentication again.
     */
    @Persistent
    private var authenticationStarted = false

    /**
     * A BehaviorSubject keeps the latest message, so a subscriber that arrives after an update
     * still receives it first.
     */
    @Persistent
    private val paymentStateSubject = BehaviorSubject.create<PaymentStateChangeMessage>()
    protected val paymentState = paymentStateSubject.filter { it != null }

    protected abstract val mode: Mode

    protected abstract val payment: Payment

    @Inject protected lateinit var operatorGroupService: OperatorGroupService
    @Inject protected lateinit var paymentMethodService: PaymentMethodService

    protected abstract fun initPaymentLibrary(): Observable<Unit>

    protected abstract fun startPaymentAuthentication()

    protected open fun startPaymentMethodAuthentication() {}

    protected open fun prepareForPaymentAuthentication(): Observable<Unit> = Observable.just(Unit)

    private var dialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (mode) {
            Mode.Payment -> doPaymentAuthentication()
            Mode.PaymentMethod -> doPaymentMethodAuthentication()
        }
    }

    /**
     * Subscribes to payment updates before authentication starts, so messages sent during
     * authentication reach the subject; an error here is only logged and does not finish the
     * activity.
     */
    private fun doPaymentAuthentication() {
        paymentMethodService.listenPaymentChanges(payment.id)
            .lifeCycleCreateDestroy(this)
            .subscribe(
                { paymentStateSubject.onNext(it) },
                { log("Failed to listen for payment changes", it) }
            )

        initPaymentLibrary()
            .lifeCycleCreateDestroy(this)
            .filter { !authenticationStarted }
            .flatMap { prepareForPaymentAuthentication() }
            .subscribe({
                // Set before the hook is called, so a hook that throws still leaves the flag set
                // and nothing retries it.
                authenticationStarted = true
                try {
                    startPaymentAuthentication()
                } catch (e: Exception) {
                    log("Starting payment authentication failed", e)
                    // Relies on the default result code, RESULT_CODE_PAYMENT_FAILED.
                    finishError("Starting payment authentication failed")
                }
            }, {
                // Errors from both initPaymentLibrary and prepareForPaymentAuthentication end up
                // here.
                showError(R.string.error_generic)
                finish(RESULT_CODE_GENERIC_ERROR)
            })
    }

    /**
     * Unlike payment mode, there is no payment listener and no preparation step, and the default
     * startPaymentMethodAuthentication does nothing.
     */
    private fun doPaymentMethodAuthentication() {
        initPaymentLibrary()
            .lifeCycleCreateDestroy(this)
            .filter { !authenticationStarted }
            .subscribe({
                authenticationStarted = true
                try {
                    startPaymentMethodAuthentication()
                } catch (e: Exception) {
                    log("Starting payment method authentication failed", e)
                    finishError("Starting payment method authentication failed")
                }
            }, {
                showError(R.string.error_generic)
                finish(RESULT_CODE_GENERIC_ERROR)
            })
    }

    /**
     * Callers can pass another code, for example RESULT_CODE_TIMEOUT from the state wait.
     */
    protected fun finishError(msg: String, errorResult: Int = RESULT_CODE_PAYMENT_FAILED) {
        log(msg)
        finish(errorResult)
    }

    override fun createView() { }

    override fun onResume() {
        super.onResume()
        // Dismisses any earlier dialog first, so repeated resumes never stack two dialogs.
        dialog?.dismiss()
        dialog = DialogBuilder(this).loading(R.string.common_please_wait).show()
    }

    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
        // Cleared so that onResume always starts from no dialog.
        dialog = null
    }

    /**
     * Replays the latest state, then waits for the first one other than Authenticating and
     * finishes with RESULT_OK. The 20 s timeout sits before the filter, so each Authenticating
     * message restarts the timer. A timeout or stream error finishes through finishError with
     * RESULT_CODE_TIMEOUT.
     */
    protected fun waitForPaymentStateChangeAndFinish() {
        Timber.d("waitForPaymentStateChangeAndFinish")
        paymentState
            .lifeCycleResumePause(this)
            .doOnNext { Timber.d("waited paymentStateChange: %d, %s", it.id, it.state) }
            .timeout(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .filter { it.state != PaymentState.Authenticating }
            .take(1)
            .subscribe({ finish(RESULT_OK) }, { Timber.e(it); finishError("Payment timed out", RESULT_CODE_TIMEOUT) })
    }
}
