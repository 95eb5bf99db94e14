package com.zennovex.zennovex.models

import java.io.Serializable
import java.math.BigDecimal
import java.util.Date

enum class PaymentProvider { Braintree, Vipps, Swedbank }

enum class PaymentState { Authenticating, Authorizing, Captured, Closed }

enum class PaymentErrorType { PaymentCancelledByUser, CardExpired }

/**
 * A payment that needs the user's confirmation when [requiresAuthentication] (3-D Secure) or
 * [requiresAuthorization] (in the provider's app or page) is set. [total] is a decimal string.
 */
data class Payment(
    val id: Int = 0,
    val provider: PaymentProvider? = null,
    val state: PaymentState? = null,
    val total: String? = null,
    val currency: String? = null,
    val isRefund: Boolean = false,
    val authorizedAt: Date? = null,
    val items: List<PaymentItem>? = null,
    val requiresAuthentication: Boolean = false,
    val requiresAuthorization: Boolean = false,
    val braintreePaymentDetails: BraintreePaymentDetails? = null,
    val swedbankPaymentDetails: SwedbankPaymentDetails? = null,
    val vippsPaymentDetails: VippsPaymentDetails? = null,
    val lastAttemptErrorDetails: PaymentErrorDetails? = null
) : Serializable {
    val totalAsBigDecimal: BigDecimal get() = total?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}

data class PaymentItem(val description: String? = null, val total: String? = null) : Serializable

/**
 * What an operation left to pay: its [payment], if any.
 */
interface PendingPayment {
    val payment: Payment?
}

data class BraintreePaymentDetails(
    val paymentMethodNonce: String? = null,
    val isFirstPaymentForPaymentMethod: Boolean = false
) : Serializable

/**
 * The Swedbank Pay payment order to show: the view-payment-order script and the order's URLs.
 */
data class SwedbankPaymentDetails(
    val paymentOrderId: String? = null,
    val viewPaymentOrderUrl: String? = null,
    val webViewBaseUrl: String? = null,
    val completeUrl: String? = null,
    val cancelUrl: String? = null,
    val paymentUrl: String? = null,
    val termsOfServiceUrl: String? = null,
    val currency: String? = null,
    val amount: Long? = null,
    val description: String? = null
) : Serializable

/**
 * True when the details hold an order that can be shown.
 */
val SwedbankPaymentDetails.hasContent: Boolean get() = !viewPaymentOrderUrl.isNullOrEmpty()

data class VippsPaymentDetails(val url: String? = null, val ref: VippsPaymentRef? = null) : Serializable

data class VippsPaymentRef(val vippsConfirmationUrl: String? = null) : Serializable

/**
 * [type] is a [PaymentErrorType] name, or another error name from the backend.
 */
data class PaymentErrorDetails(val type: String? = null, val message: String? = null) : Serializable {
    val paymentErrorType: PaymentErrorType?
        get() = PaymentErrorType.values().firstOrNull { it.name == type }
}

/**
 * A payment's new state, as the socket sends it.
 */
data class PaymentStateChangeMessage(
    val id: Int,
    val state: PaymentState,
    val lastAttemptErrorDetails: PaymentErrorDetails? = null
)

data class PaymentProviderToken(val token: String)
