package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.OperatorGroupProperties
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.PaymentProviderToken
import rx.Observable

interface OperatorGroupService {
    fun publicProperties(): Observable<OperatorGroupProperties>

    /** The coupon with this code; an unknown code fails. */
    fun coupon(code: String): Observable<CouponProperties>

    fun publicCouponProperties(couponName: String, operatorId: Int, siteId: Int): Observable<List<CouponProperties>>

    /** The client token the provider's library needs. */
    fun getPaymentProviderToken(provider: PaymentProvider): Observable<PaymentProviderToken>
}
