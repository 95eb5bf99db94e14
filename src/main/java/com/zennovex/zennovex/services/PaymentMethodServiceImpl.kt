/*
 * Creates payment methods by handing the data to one of three providers, and forwards payment
 * calls to the payment API. The provider is picked by which field of the data is set: verification
 * first, then phone number, with the card provider as the fallback. Payment state changes come
 * from the shared socket, where each emitted socket gets its own listener filtered by payment id,
 * and they are delivered on the main thread.
 */
package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.apis.PaymentApi
import com.zennovex.zennovex.apis.PaymentAttempt
import com.zennovex.zennovex.apis.PaymentMethodVerificationRequest
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.models.PaymentStateChangeMessage
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.services.equipment_state_service.socket.SocketIOService
import com.zennovex.zennovex.services.payment_methods.BraintreePaymentMethodProvider
import com.zennovex.zennovex.services.payment_methods.SwedbankPaymentMethodProvider
import com.zennovex.zennovex.services.payment_methods.VippsPaymentMethodProvider
import com.zennovex.zennovex.utils.Json
import io.socket.emitter.Emitter.Listener
import javax.inject.Inject
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class PaymentMethodServiceImpl @Inject constructor(
    private val api: PaymentApi,
    private val socketService: SocketIOService,
    private val braintree: BraintreePaymentMethodProvider,
    private val swedbank: SwedbankPaymentMethodProvider,
    private val vipps: VippsPaymentMethodProvider
) : PaymentMethodService {

    private companion object {
        /**
         * Socket event whose messages are filtered by payment id in listenPaymentChanges.
         */
        const val PAYMENT_EVENT = "payment"
    }

    /**
     * Order matters. Data holding both a verification and a phone number goes to Swedbank. Data
     * holding neither goes to Braintree, even when its card is null.
     */
    private fun providerFor(data: PaymentMethodData): PaymentMethodProvider = when {
        data.verification != null -> swedbank
        data.phoneNumber != null -> vipps
        else -> braintree
    }

    override fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity) =
        providerFor(paymentMethodData).createPaymentMethod(paymentMethodData, activity)

    override fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod?> =
        providerFor(paymentMethodData).createSignupPaymentMethod(paymentMethodData, activity).map { it }

    override fun verifyPaymentInstrument(instrumentType: SwedbankPaymentInstrumentType) =
        api.createVerification(PaymentMethodVerificationRequest(instrumentType))

    override fun attemptPayment(payment: Payment, authenticated: Boolean, nonce: String?) =
        api.attempt(payment.id, PaymentAttempt(authenticated, nonce))

    override fun capturePayment(payment: Payment) = api.capture(payment.id)

    override fun revertPendingPayment(payment: Payment) = api.revert(payment.id)

    override fun getPayment(id: Int) = api.get(id)

    /**
     * An empty vararg is sent as null, not as an empty list. For example, listPayments() passes
     * null, while listPayments(PaymentState.X) passes a one-element list.
     */
    override fun listPayments(vararg states: PaymentState) = api.list(states.toList().ifEmpty { null })

    override fun listenPaymentChanges(id: Int): Observable<PaymentStateChangeMessage> =
        socketService.getSocket().switchMap { socket ->
            Observable.create<PaymentStateChangeMessage>({ emitter ->
                val listener = Listener { args ->
                    val message = Json.parse(args[0].toString(), PaymentStateChangeMessage::class.java)
                    // Messages for other payments are dropped here.
                    if (message.id == id) emitter.onNext(message)
                }
                socket.on(PAYMENT_EVENT, listener)
                // Removes the listener on unsubscribe or on a socket switch, so no socket keeps a
                // listener for a finished emitter.
                emitter.setCancellation { socket.off(PAYMENT_EVENT, listener) }
            }, Emitter.BackpressureMode.BUFFER)
        }.observeOn(AndroidSchedulers.mainThread())
}
