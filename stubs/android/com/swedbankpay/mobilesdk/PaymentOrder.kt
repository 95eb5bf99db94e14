// Stand-in for the Swedbank Pay mobile SDK (not served here; a billing service): the order the payment fragment shows.
package com.swedbankpay.mobilesdk

import java.io.Serializable
import java.util.Currency

data class PaymentOrder(
    val currency: Currency? = null,
    val amount: Long = 0,
    val vatAmount: Long = 0,
    val description: String = "",
) : Serializable
