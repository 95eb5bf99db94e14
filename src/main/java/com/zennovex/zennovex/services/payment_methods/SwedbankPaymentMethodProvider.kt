/*
 * Turns a Swedbank instrument verification in the data into a default Swedbank payment method. It
 * calls no backend and does not use the activity. Both methods copy the same instrument type and
 * verification id into their own result type and emit it once.
 */
package com.zennovex.zennovex.services.payment_methods

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.SignupPaymentMethod
import com.zennovex.zennovex.services.PaymentMethodData
import com.zennovex.zennovex.services.PaymentMethodProvider
import javax.inject.Inject
import rx.Observable

/**
 * Wraps a Swedbank instrument verification as a default payment method.
 */
class SwedbankPaymentMethodProvider @Inject constructor() : PaymentMethodProvider {

    override fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<PaymentMethod> {
        // Requires a verification. Data without one throws here, while the Observable is being
        // built, instead of arriving as onError.
        val verification = paymentMethodData.verification!!
        return Observable.just(PaymentMethod(
            provider = PaymentProvider.Swedbank,
            default = true,
            instrumentType = verification.instrumentType,
            verificationId = verification.id
        ))
    }

    override fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod> {
        // Same precondition as createPaymentMethod: the verification must be set.
        val verification = paymentMethodData.verification!!
        return Observable.just(SignupPaymentMethod(
            provider = PaymentProvider.Swedbank,
            default = true,
            instrumentType = verification.instrumentType,
            verificationId = verification.id
        ))
    }
}
