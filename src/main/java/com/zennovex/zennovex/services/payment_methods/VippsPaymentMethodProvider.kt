/*
 * Builds a default Vipps payment method straight from the phone number in the data. It makes no
 * network call and does not use the activity, and each result is emitted once.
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
 * A Vipps payment method is the user's phone number; each payment is then authorized in the app.
 */
class VippsPaymentMethodProvider @Inject constructor() : PaymentMethodProvider {

    /**
     * The phone number is passed through unchecked; PaymentMethodServiceImpl routes data here only
     * when phoneNumber is non-null.
     */
    override fun createPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<PaymentMethod> =
        Observable.just(PaymentMethod(provider = PaymentProvider.Vipps, default = true, phoneNumber = paymentMethodData.phoneNumber))

    override fun createSignupPaymentMethod(paymentMethodData: PaymentMethodData, activity: BaseActivity): Observable<SignupPaymentMethod> =
        Observable.just(SignupPaymentMethod(provider = PaymentProvider.Vipps, default = true, phoneNumber = paymentMethodData.phoneNumber))
}
