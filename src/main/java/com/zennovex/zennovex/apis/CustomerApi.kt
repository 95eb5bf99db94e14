package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.Booking
import com.zennovex.zennovex.models.Customer
import com.zennovex.zennovex.models.CustomerCoupon
import com.zennovex.zennovex.models.LoyaltyWash
import com.zennovex.zennovex.models.PaymentMethod
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import rx.Observable

// GET  customers/{id} -> Customer
// PUT  customers/{id}  Customer -> Customer
// POST customers/{id}/payment-methods  PaymentMethod -> PaymentMethod (becomes payment.paymentMethod; 402 {"code":"verification-required"} when 3-D Secure is needed)
// POST customers/{id}/coupons  CustomerCoupon -> {}
// GET  customers/{id}/loyalty-wash -> LoyaltyWash
// GET  customers/{id}/bookings -> [Booking] (upcoming)

interface CustomerApi {
    @GET("customers/{id}")
    fun get(@Path("id") id: Int): Observable<Customer>

    @PUT("customers/{id}")
    fun update(@Path("id") id: Int, @Body customer: Customer): Observable<Customer>

    @POST("customers/{id}/payment-methods")
    fun createPaymentMethod(@Path("id") id: Int, @Body paymentMethod: PaymentMethod): Observable<PaymentMethod>

    @POST("customers/{id}/coupons")
    fun redeemCouponForCustomer(@Path("id") id: Int, @Body coupon: CustomerCoupon): Observable<Any>

    @GET("customers/{id}/loyalty-wash")
    fun getLoyaltyWashStatus(@Path("id") id: Int): Observable<LoyaltyWash?>

    @GET("customers/{id}/bookings")
    fun bookings(@Path("id") id: Int): Observable<List<Booking>>
}
