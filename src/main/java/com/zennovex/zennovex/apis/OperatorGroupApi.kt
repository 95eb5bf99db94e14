/*
 * A Retrofit interface in which each method maps to one GET request. Each returns an RxJava
 * Observable of the parsed response body.
 */
package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.CouponProperties
import com.zennovex.zennovex.models.OperatorGroupProperties
import com.zennovex.zennovex.models.PaymentProvider
import com.zennovex.zennovex.models.PaymentProviderToken
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

// GET operator-groups/{id}/properties -> OperatorGroupProperties
// GET operator-groups/{id}/payment-providers/{provider}/token -> PaymentProviderToken (client token)
// GET coupons/{code}?operatorGroupId= -> CouponProperties (404 for an unknown code)
// GET coupons/{code}/public?operatorId=&siteId= -> [CouponProperties] (with the coupon's products there)

interface OperatorGroupApi {
    @GET("operator-groups/{id}/properties")
    fun publicProperties(@Path("id") operatorGroupId: String): Observable<OperatorGroupProperties>

    /**
     * The provider enum value is put into the path, so its string form must match the server's
     * provider segment.
     */
    @GET("operator-groups/{id}/payment-providers/{provider}/token")
    fun paymentProviderToken(@Path("id") operatorGroupId: String, @Path("provider") provider: PaymentProvider): Observable<PaymentProviderToken>

    @GET("coupons/{code}")
    fun coupon(@Path("code") code: String, @Query("operatorGroupId") operatorGroupId: String): Observable<CouponProperties>

    /**
     * Unlike coupon, this lookup is keyed by operator and site ids, and it returns a list.
     */
    @GET("coupons/{code}/public")
    fun publicCouponProperties(@Path("code") code: String, @Query("operatorId") operatorId: Int, @Query("siteId") siteId: Int): Observable<List<CouponProperties>>
}
