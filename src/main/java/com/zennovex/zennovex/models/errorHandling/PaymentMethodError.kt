package com.zennovex.zennovex.models.errorHandling

import com.google.gson.Gson

/**
 * The backend's error body for a payment method it refused, e.g. {"code": "verification-required"}.
 */
data class PaymentMethodError(val code: String? = null, val message: String? = null) {

    fun isVerificationAuthenticationRequiredError() = code == VERIFICATION_REQUIRED

    companion object {
        const val VERIFICATION_REQUIRED = "verification-required"

        /**
         * Null when [json] is missing or not an error body.
         */
        fun fromJson(gson: Gson, json: String?): PaymentMethodError? = try {
            gson.fromJson(json, PaymentMethodError::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * The payment method must pass 3-D Secure before the backend takes it.
 */
class PaymentMethodAuthenticationError(cause: Throwable) : Exception(cause.message, cause)
