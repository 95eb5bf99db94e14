package com.zennovex.zennovex.activities.user

import com.zennovex.zennovex.models.Payment

/**
 * The row after the payments; it tells when there are none.
 */
data class PaymentFooter(val paymentCount: Int)

/**
 * The payment history's rows: the payments (at most [maxItems], all when negative), then the
 * footer.
 */
class PaymentItemsProvider(private val maxItems: Int) : (List<Any>) -> List<Any> {
    override fun invoke(items: List<Any>): List<Any> {
        val payments = items.filterIsInstance<Payment>()
        return (if (maxItems < 0) payments else payments.take(maxItems)) + PaymentFooter(payments.size)
    }
}
