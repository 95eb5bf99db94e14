package com.zennovex.zennovex.services.payment_methods.swedbank

import com.swedbankpay.mobilesdk.Configuration
import com.swedbankpay.mobilesdk.PaymentOrder
import com.zennovex.zennovex.models.SwedbankPaymentDetails
import java.util.Currency

/**
 * The merchant side of the Swedbank payment fragment: the order the backend created ([details]).
 */
class SwedbankConfiguration : Configuration() {
    var details: SwedbankPaymentDetails? = null
}

fun SwedbankPaymentDetails.getSwedbankPaymentOrder() = PaymentOrder(
    currency = currency?.let { Currency.getInstance(it) },
    amount = amount ?: 0,
    description = description ?: ""
)
