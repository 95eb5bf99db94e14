/*
 * Runs Braintree 3D Secure verification on top of PaymentConfirmationActivityBase, either for a
 * pending payment or for a payment method on its own. initPaymentLibrary builds the Braintree
 * clients with a token provider that fetches a client token through operatorGroupService. In
 * payment mode, prepareForPaymentAuthentication makes an unauthenticated payment attempt, and the
 * payment it returns supplies the nonce that startPaymentAuthentication verifies. Results arrive
 * through the ThreeDSecureListener callbacks, which check the liability shift. They then either
 * retry the payment with the authenticated nonce or return that nonce as a result extra.
 */
package com.zennovex.zennovex.activities.user

import android.content.Intent
import android.os.Bundle

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.ClientTokenProvider
import com.braintreepayments.api.ThreeDSecureClient
import com.braintreepayments.api.ThreeDSecureListener
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.UserCanceledException
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.extensions.rxjava.lifeCycleResumePause
import com.zennovex.zennovex.extensions.rxjava.loadingDialog
import com.zennovex.zennovex.models.BraintreePaymentDetails
import com.zennovex.zennovex.models.BraintreePaymentMethodDetails
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.reflection.IntentExtra
import com.zennovex.zennovex.reflection.Persistent

import rx.Observable

import timber.log.Timber

class BraintreePaymentConfirmationActivity : PaymentConfirmationActivityBase(), ThreeDSecureListener {
    
    private lateinit var braintreeClient: BraintreeClient
    private lateinit var threeDSecureClient: ThreeDSecureClient
    
    /**
     * Whether this is null decides the mode: non-null means Mode.Payment, null means
     * Mode.PaymentMethod.
     */
    @Persistent
    @IntentExtra(value = EXTRA_IN_AUTHENTICATING_PAYMENT, required = false)
    private var authenticatingPayment: Payment? = null
    
    // Replacing the payment invalidates the cached Braintree details
    private fun setAuthenticatingPayment(value: Payment?) {
        authenticatingPayment = value
        // Clearing the cache makes the next read of braintreeDetails load from the new payment
        // instead of returning details of the old one.
        braintreeDetailsField = null
    }
    
    @Persistent
    @IntentExtra(value = EXTRA_IN_PAYMENT_METHOD, required = false)
    private var paymentMethod: PaymentMethod? = null
    
    private var braintreeDetailsField: BraintreePaymentDetails? = null
    /**
     * Caches on first read and throws a NullPointerException if authenticatingPayment or its
     * braintreePaymentDetails is null, so it is only usable in payment mode.
     */
    private val braintreeDetails: BraintreePaymentDetails get() {
        if (braintreeDetailsField == null) {
            val paymentDetails = authenticatingPayment!!.braintreePaymentDetails!!
            braintreeDetailsField = paymentDetails
            return paymentDetails
        }
        return braintreeDetailsField!!
    }
    
    override val payment: Payment get() = authenticatingPayment!!
    
    override val mode: Mode get() = if (authenticatingPayment != null) Mode.Payment else Mode.PaymentMethod
    
    /**
     * Yields null when there is no payment method, no details, or details that are not
     * BraintreePaymentMethodDetails.
     */
    private val paymentMethodNonce: String? get() {
        val paymentMethodDetails = paymentMethod?.paymentMethodDetails ?: return null
        val details = paymentMethodDetails as? BraintreePaymentMethodDetails ?: return null
        return details.paymentMethodNonce
    }
    
    /**
     * Each subscription makes a fresh service call and keeps only the token string.
     */
    private val clientToken: Observable<String> get() = operatorGroupService
        .getPaymentProviderToken(PaymentProvider.Braintree)
        .map { it.token }
    
    

    // Lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is in place while the base class's onCreate runs.
        requiresSession = false
        super.onCreate(savedInstanceState)
    }
    
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later getIntent calls see the newest intent rather than
        // the one that started the activity.
        setIntent(newIntent)
    }
    
    override fun initPaymentLibrary(): Observable<Unit> {
        // fromCallable defers building the clients until subscription. Braintree asks the provider
        // for a token when it needs one, and that request is tied to the create/destroy lifecycle.
        // A Throwable that is not an Exception gets wrapped, because onFailure only takes an
        // Exception.
        return Observable.fromCallable {
            val tokenProvider = ClientTokenProvider { callback ->
                clientToken
                    .lifeCycleCreateDestroy(this)
                    .subscribe({ token ->
                        callback.onSuccess(token)
                    }, { e ->
                        logException(e)
                        callback.onFailure(if (e is Exception) e else Exception("Failed to get token", e))
                    })
            }
            braintreeClient = BraintreeClient(this, tokenProvider)
            threeDSecureClient = ThreeDSecureClient(this, braintreeClient)
            // Outcomes that continuePerformVerification produces are delivered to this listener.
            threeDSecureClient.setListener(this)
            Unit
        }
    }
    
    override fun prepareForPaymentAuthentication(): Observable<Unit> {
        // The attempt stores the returned payment, which resets the cached Braintree details that
        // startPaymentAuthentication reads. map discards the payment so the result is Unit.
        return attemptPayment(false, null).map { }
    }
    
    override fun startPaymentAuthentication() {
        log("startAuthentication")
        
        val threeDSecureRequest = ThreeDSecureRequest()
        threeDSecureRequest.nonce = braintreeDetails.paymentMethodNonce
        threeDSecureRequest.amount = authenticatingPayment?.total ?: "0.00"
        threeDSecureRequest.versionRequested = "2"
        
        // A challenge is explicitly requested only on a method's first payment; otherwise the flag
        // is left unset.
        if (braintreeDetails.isFirstPaymentForPaymentMethod) {
            log("First payment, request challenge")
            threeDSecureRequest.challengeRequested = true
        }
        
        // A non-null lookup result is continued, and its outcome arrives in onThreeDSecureSuccess
        // or onThreeDSecureFailure; a null result ends the activity with the error's message or a
        // fallback text.
        threeDSecureClient.performVerification(this, threeDSecureRequest) { threeDSecureResult, error ->
            if (threeDSecureResult != null) {
                threeDSecureClient.continuePerformVerification(this, threeDSecureRequest, threeDSecureResult)
            } else {
                finishError(error?.localizedMessage ?: "3D secure verification failed")
            }
        }
    }
    
    override fun startPaymentMethodAuthentication() {
        Timber.d("start 3DS with nonce: %s", paymentMethodNonce)
        
        val threeDSecureRequest = ThreeDSecureRequest()
        threeDSecureRequest.nonce = paymentMethodNonce
        // Zero-amount verification with a card-add challenge, since no payment is being charged
        // here.
        threeDSecureRequest.amount = "0.00"
        threeDSecureRequest.versionRequested = "2"
        threeDSecureRequest.cardAddChallengeRequested = true
        
        threeDSecureClient.performVerification(this, threeDSecureRequest) { threeDSecureResult, error ->
            if (threeDSecureResult != null) {
                Timber.d("3ds performVerification successful")
                threeDSecureClient.continuePerformVerification(this, threeDSecureRequest, threeDSecureResult)
            } else {
                Timber.e(error, "3DS perform verification failed")
                finishError(error?.localizedMessage ?: "3D secure verification failed")
            }
        }
    }

    // ThreeDSecureListener implementation
    override fun onThreeDSecureSuccess(threeDSecureResult: ThreeDSecureResult) {
        Timber.d("3DS successful")

        val cardNonce = threeDSecureResult.tokenizedCard
        // A result without a tokenized card cannot supply a nonce, so the flow ends in error.
        if (cardNonce == null) {
            finishError("No CardNonce")
            return
        }

        val info = cardNonce.threeDSecureInfo
        // Rejects only when a shift was possible but did not happen: possible=true, shifted=false
        // fails, while possible=false continues to success.
        if (info.isLiabilityShiftPossible && !info.isLiabilityShifted) {
            finishError("3D secure failed")
            return
        }

        if (mode == Mode.Payment) {
            finishPaymentSuccess(cardNonce.string)
        } else {
            finishPaymentMethodSuccess(cardNonce.string)
        }
    }
    
    private fun finishPaymentSuccess(nonce: String) {
        log("finishPaymentSuccess")
        // Second attempt, marked authenticated and carrying the verified nonce. If the server
        // still reports requiresAuthentication, the Error thrown in doOnNext reaches the error
        // handler and ends the activity with that message.
        attemptPayment(true, nonce)
            .lifeCycleCreateDestroy(this)
            .doOnNext { payment ->
                if (payment.requiresAuthentication) {
                    throw Error("Authentication failed after all")
                }
            }
            .subscribe({ _ ->
                finish(RESULT_OK)
            }, { e ->
                log("finishSuccess failed", e)
                finishError(e.localizedMessage ?: "")
            })
    }
    
    private fun finishPaymentMethodSuccess(nonce: String) {
        log("finishPaymentMethodSuccess")
        // The caller reads the verified nonce from the "nonce" extra.
        finish(RESULT_OK) { it.putExtra("nonce", nonce) }
    }
    
    private fun attemptPayment(authenticated: Boolean, nonce: String?): Observable<Payment> {
        // Requires authenticatingPayment to be set; every emitted payment replaces it and clears
        // the cached details.
        return paymentMethodService.attemptPayment(authenticatingPayment!!, authenticated, nonce)
            .doOnNext { payment ->
                setAuthenticatingPayment(payment)
            }
    }

    override fun onThreeDSecureFailure(error: Exception) {
        Timber.e(error, "3DS failed")
        
        // A user cancellation ends as RESULT_CANCELED (after reverting the pending payment in
        // payment mode), while any other failure ends with its message.
        if (error is UserCanceledException) {
            if (mode == Mode.Payment) {
                revertPendingPayment()
            } else {
                finish(RESULT_CANCELED)
            }
        } else {
            finishError(error.localizedMessage ?: "")
        }
    }
    
    private fun revertPendingPayment() {
        // Shows a loading dialog and finishes with RESULT_CANCELED whether or not the revert
        // succeeds; a failed revert is only logged.
        paymentMethodService.revertPendingPayment(payment)
            .lifeCycleResumePause(this)
            .loadingDialog(this)
            .subscribe(
                { _ -> finish(RESULT_CANCELED) },
                { e -> 
                    logException(e)
                    finish(RESULT_CANCELED)
                }
            )
    }
    
}
