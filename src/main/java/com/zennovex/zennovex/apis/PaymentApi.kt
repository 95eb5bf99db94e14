package com.zennovex.zennovex.apis

import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.models.SwedbankPaymentInstrumentType
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

// GET  payments?state=Authenticating&state=Authorizing -> [Payment] (the customer's, newest first; no state = all)
// GET  payments/{id} -> Payment
// POST payments/{id}/attempt  PaymentAttempt -> Payment (provider details filled in, requirements updated)
// POST payments/{id}/capture -> Payment
// POST payments/{id}/revert -> Payment
// POST payment-method-verifications  PaymentMethodVerificationRequest -> PaymentMethodVerification
// GET  payment-method-verifications/{id} -> PaymentMethodVerification
// socket.io event "payment" -> PaymentStateChangeMessage JSON, to the payment's customer

interface PaymentApi {
    @GET("payments")
    fun list(@Query("state") states: List<@JvmSuppressWildcards PaymentState>?): Observable<List<Payment>>

    @GET("payments/{id}")
    fun get(@Path("id") id: Int): Observable<Payment>

    @POST("payments/{id}/attempt")
    fun attempt(@Path("id") id: Int, @Body attempt: PaymentAttempt): Observable<Payment>

    @POST("payments/{id}/capture")
    fun capture(@Path("id") id: Int): Observable<Payment>

    @POST("payments/{id}/revert")
    fun revert(@Path("id") id: Int): Observable<Payment>

    @POST("payment-method-verifications")
    fun createVerification(@Body request: PaymentMethodVerificationRequest): Observable<PaymentMethodVerification>

    @GET("payment-method-verifications/{id}")
    fun getVerification(@Path("id") id: Int): Observable<PaymentMethodVerification>
}

/**
 * [nonce]: the card nonce 3-D Secure authenticated, with [authenticated] true.
 */
data class PaymentAttempt(val authenticated: Boolean, val nonce: String?)

data class PaymentMethodVerificationRequest(val instrumentType: SwedbankPaymentInstrumentType)
