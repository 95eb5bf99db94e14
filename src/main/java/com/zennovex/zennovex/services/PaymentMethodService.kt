package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import com.zennovex.zennovex.models.PaymentStateChangeMessage
import rx.Observable

interface PaymentMethodService {
    /** Through the provider the data fits: verification → Swedbank, phone number → Vipps, else card → Braintree. */
    fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<PaymentMethod>

    fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod?>

    /** Starts (or finds done) the verification of a Swedbank instrument of this type. */
    fun verifyPaymentInstrument(instrumentType: SwedbankPaymentInstrumentType): Observable<PaymentMethodVerification>

    fun attemptPayment(payment: Payment, authenticated: Boolean, nonce: String?): Observable<Payment>

    fun capturePayment(payment: Payment): Observable<Payment>

    fun revertPendingPayment(payment: Payment): Observable<Payment>

    fun getPayment(id: Int): Observable<Payment>

    /** The customer's payments in any of these states; all of them when none is given. */
    fun listPayments(vararg states: PaymentState): Observable<List<Payment>>

    /** State changes of this payment pushed over the socket, on the main thread. */
    fun listenPaymentChanges(id: Int): Observable<PaymentStateChangeMessage>
}
