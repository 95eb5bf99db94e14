package com.zennovex.zennovex.services

import com.zennovex.zennovex.models.PaymentMethodVerification
import com.zennovex.zennovex.view_models.user.CreditCardViewModel

/**
 * What a payment method is created from: a card (Braintree), a Swedbank instrument verification or
 * a Vipps phone number.
 */
data class PaymentMethodData(
    val card: CreditCardViewModel.CreditCard? = null,
    val verification: PaymentMethodVerification? = null,
    val phoneNumber: String? = null
)

fun CreditCardViewModel.CreditCard.asPaymentMethodData() = PaymentMethodData(card = this)

fun PaymentMethodVerification.asPaymentMethodData() = PaymentMethodData(verification = this)
