/*
 * Drives a Vipps payment authorization across two resumes. The first onResume opens Vipps and sets
 * vippsLaunched. Later resumes subscribe to payment change messages, push them into
 * paymentStateSubject and wait for a final state. A payment already Captured finishes at once with
 * RESULT_OK. Otherwise the first non-Authorizing message decides the outcome; on a timeout or
 * stream error, a fresh fetch of the payment decides it. A loading dialog is shown on each resume
 * and dismissed on pause.
 */
package com.zennovex.zennovex.activities.payment.vipps

import android.app.Activity
import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.payment.PaymentAuthorizationActivityBase
import com.zennovex.zennovex.activities.user.PaymentConfirmationActivityBase
import com.zennovex.zennovex.dialogs.DialogBuilder
import com.zennovex.zennovex.dialogs.loading
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.models.PaymentStateChangeMessage
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import timber.log.Timber

class VippsPaymentAuthorizationActivity : PaymentAuthorizationActivityBase() {

    @IntentExtra(required = true, value = EXTRA_IN_AUTHORIZING_PAYMENT)
    private lateinit var payment: Payment
    @Persistent
    private var vippsLaunched = false
    @Persistent
    private val paymentStateSubject: BehaviorSubject<PaymentStateChangeMessage> = BehaviorSubject.create()
    private var dialog: MaterialDialog? = null

    @Inject
    protected lateinit var vippsLauncher: VippsLauncher

    private val paymentState = paymentStateSubject.filter { it != null }

    override fun createView() {}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("New intent: %s", intent?.dataString)
    }

    override fun onResume() {
        super.onResume()

        // Dismisses any earlier dialog so at most one loading dialog stays referenced and showing.
        dialog?.dismiss()
        dialog = DialogBuilder(this).loading(R.string.common_please_wait).show()

        if (!vippsLaunched) {
            Timber.d("Vipps not launched, launching Vipps")
            // Set before the launch call, so even the error branch below counts as launched on the
            // next resume.
            vippsLaunched = true

            // Prefers the direct url and falls back to ref's confirmation URL. The result is null
            // when vippsPaymentDetails is absent or neither URL is set.
            val confirmationUrl = payment.vippsPaymentDetails?.let { it.url ?: it.ref?.vippsConfirmationUrl }
            if (confirmationUrl != null) {
                vippsLauncher.openVipps(this, confirmationUrl)
            } else {
                finishError("Confirmation URL not found")
            }
        } else {
            Timber.d("Vipps already launched, waiting for Payment changes")

            // Each resume in the waiting phase starts both a new listener and a new wait.
            paymentMethodService
                .listenPaymentChanges(payment.id)
                .lifeCycleResumePause(this)
                .subscribe({ paymentStateSubject.onNext(it) }, { log("Failed to listen for payment changes", it) })

            waitForPaymentStateChangeAndFinish()
        }
    }

    override fun onPause() {
        super.onPause()

        dialog?.dismiss()
        dialog = null
    }

    private fun waitForPaymentStateChangeAndFinish() {
        Timber.d("waitForPaymentStateChangeAndFinish")

        // Fetches the payment first, so a capture that completed while the user was in Vipps
        // finishes without waiting for a message.
        getPayment()
            .lifeCycleResumePause(this)
            .flatMap { payment ->
                if (payment.state == PaymentState.Captured) {
                    Timber.d("Payment already captured. No need to wait")
                    return@flatMap Observable.just(payment.state to null)
                }

                paymentState
                    .doOnNext { Timber.d("waited paymentStateChange: %d, %s", it.id, it.state) }
                    .timeout(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .filter { it.state != PaymentState.Authorizing }
                    .take(1)
                    .map {
                        Timber.d("got state from socket")
                        it.state to it.lastAttemptErrorDetails
                    }
                    .onErrorResumeNext {
                        getPayment()
                            .map { (it.state ?: PaymentState.Closed) to it.lastAttemptErrorDetails }
                    }
            }
            .subscribe(
                { (state, failureDetails) ->
                    Timber.d("Payment state: %s", state)

                    if (state == PaymentState.Captured) {
                        finish(Activity.RESULT_OK)
                    } else {
                        // Every state other than Captured, including the Closed fallback, goes
                        // through the failure handler together with any error details.
                        handlePaymentFailure(state, failureDetails)
                    }
                },
                { error ->
                    Timber.e(error)
                    // Errors that reach this point come from either payment fetch, yet all of them
                    // are reported with the timeout result code.
                    finishError("Payment timed out", PaymentConfirmationActivityBase.RESULT_CODE_TIMEOUT)
                })
    }

    private fun getPayment(): Observable<Payment> {
        return paymentMethodService.getPayment(payment.id)
    }
}
