/*
 * Turns the card in a PaymentMethodData into a Braintree nonce string and wraps it as either a
 * PaymentMethod or a SignupPaymentMethod, both marked default. Both public methods go through
 * createToken. It builds a BraintreeClient that gets its client token from OperatorGroupService,
 * then has CardClient tokenize the card and emits the nonce once.
 */
package com.zennovex.zennovex.services.payment_methods

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.CardClient
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.extensions.any.logException
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.services.OperatorGroupService
import com.zennovex.zennovex.services.PaymentMethodData
import com.zennovex.zennovex.services.PaymentMethodProvider
import com.zennovex.zennovex.view_models.user.CreditCardViewModel
import javax.inject.Inject
import rx.Emitter
import rx.Observable

class BraintreePaymentMethodProvider @Inject constructor(
    private val ogService: OperatorGroupService
) : PaymentMethodProvider {

    override fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<PaymentMethod> {
        return createToken(paymentMethodData, activity).map {
            PaymentMethod(
                provider = PaymentProvider.Braintree,
                token = it,
                default = true,
            )
        }
    }

    override fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod> {
        return createToken(paymentMethodData, activity).map {
            SignupPaymentMethod(
                provider = PaymentProvider.Braintree,
                default = true,
                token = it,
            )
        }
    }

    private fun createToken(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<String> {
        // A null card throws here, before any Observable exists, so the caller gets a thrown
        // exception rather than an onError.
        val card = paymentMethodData.card!!
        return createBraintreeToken(card, activity)
    }

    private fun createBraintreeToken(card: CreditCardViewModel.CreditCard, activity: BaseActivity): Observable<String> {
        // Braintree calls this lambda when it needs a client token; the backend fetch is bound to
        // the activity through lifeCycleCreateDestroy.
        val braintreeClient = BraintreeClient(activity) { callback ->
            ogService.getPaymentProviderToken(PaymentProvider.Braintree)
            .lifeCycleCreateDestroy(activity)
            .subscribe(
                {
                    callback.onSuccess(it.token)
                },
                {
                    logException(it)
                    // The callback accepts only Exception, so any other Throwable is wrapped and
                    // kept as the cause.
                    callback.onFailure(it as? Exception ?: Exception("Failed to get token", it))
                }
            )
        }

        val cardClient = CardClient(braintreeClient)

        // Tokenizing runs inside create, so it starts anew on each subscription; subscribing twice
        // tokenizes the card twice.
        return Observable.create(
            {
                cardClient.tokenize(card.toBraintreeCard()) { nonce, error ->
                    if (error != null) {
                        it.onError(error)
                    } else if (nonce != null) {
                        it.onNext(nonce.string)
                        it.onCompleted()
                    } else {
                        // Without this branch, a result with neither nonce nor error would leave
                        // subscribers waiting with no terminal event.
                        it.onError(IllegalStateException("Nonce missing!"))
                    }
                }
            },
            Emitter.BackpressureMode.NONE,
        )
    }
}
