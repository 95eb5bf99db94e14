package com.zennovex.zennovex.services

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.PaymentMethod
import com.zennovex.zennovex.models.SignupPaymentMethod
import rx.Observable

/**
 * Turns payment method data into the payment method one provider's backend accepts.
 */
interface PaymentMethodProvider {
    fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<PaymentMethod>

    fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod>
}
