package com.zennovex.zennovex.models

enum class SwedbankPaymentInstrumentType { CreditCard, CarPay }

/**
 * A customer's payment method. To create one, [token] is the provider's token (a Braintree card
 * nonce), [paymentMethodNonce] the nonce 3-D Secure authenticated, [verificationId] a Swedbank
 * instrument verification and [phoneNumber] a Vipps number. [description] is the backend's text
 * for it (e.g. the masked card number).
 */
data class PaymentMethod(
    val id: Int? = null,
    val provider: PaymentProvider? = null,
    val token: String? = null,
    val default: Boolean = false,
    val paymentMethodNonce: String? = null,
    val instrumentType: SwedbankPaymentInstrumentType? = null,
    val verificationId: Int? = null,
    val phoneNumber: String? = null,
    val description: String? = null
) {
    /**
     * Braintree's details: the nonce to verify, the authenticated one once there is one.
     */
    val paymentMethodDetails: PaymentMethodDetails?
        get() = if (provider == PaymentProvider.Braintree) BraintreePaymentMethodDetails(paymentMethodNonce ?: token) else null

    companion object {
        /**
         * A Swedbank method of [instrumentType] that the first payment completes.
         */
        fun createPartialPaymentMethod(instrumentType: SwedbankPaymentInstrumentType) =
            PaymentMethod(provider = PaymentProvider.Swedbank, instrumentType = instrumentType)
    }
}

interface PaymentMethodDetails

data class BraintreePaymentMethodDetails(val paymentMethodNonce: String?) : PaymentMethodDetails

/**
 * The payment method sent with a signup; the same fields as [PaymentMethod]'s creation.
 */
data class SignupPaymentMethod(
    val provider: PaymentProvider? = null,
    val default: Boolean = false,
    val token: String? = null,
    val paymentMethodNonce: String? = null,
    val instrumentType: SwedbankPaymentInstrumentType? = null,
    val verificationId: Int? = null,
    val phoneNumber: String? = null
)

/**
 * A Swedbank instrument verification: the order to show ([swedbankPaymentDetails]) until
 * [verified].
 */
data class PaymentMethodVerification(
    val id: Int = 0,
    val instrumentType: SwedbankPaymentInstrumentType? = null,
    val verified: Boolean = false,
    val swedbankPaymentDetails: SwedbankPaymentDetails? = null
)
