/*
 * Fills one payment history row by casting holder.item to Payment and using helpers on the host
 * PaymentHistoryActivity for the date, description and visibility rules. As a (Holder) -> Unit
 * function type, it can be passed wherever such a binder is expected.
 */
package com.zennovex.zennovex.activities.user

import android.view.View

import com.zennovex.zennovex.R
import com.zennovex.zennovex.adapters.generic_recycler_adapter.Holder
import com.zennovex.zennovex.extensions.number.formatPrice
import com.zennovex.zennovex.extensions.string.formatPriceWithCurrency
import com.zennovex.zennovex.models.Payment

internal class PaymentItemBinder(private val host: PaymentHistoryActivity) : (Holder) -> Unit {

    override fun invoke(holder: Holder) {
        // A null authorizedAt leaves the date blank.
        holder.textView(R.id.date).text = (holder.item as Payment).authorizedAt?.let {
            host.dateFormatter.format(it)
        } ?: ""

        holder.textView(R.id.description).text = host.formatItemDescription(holder.item as Payment)

        var priceText = ((holder.item as Payment).totalAsBigDecimal.formatPrice())
            .formatPriceWithCurrency(host, (holder.item as Payment).currency ?: "")

        // Refunds wrap the already formatted price in the refunded string resource.
        if((holder.item as Payment).isRefund) {
            priceText = host.getString(R.string.activity_payment_history_payment_refunded, priceText)
        }

        holder.textView(R.id.price).text = priceText

        holder.textView(R.id.requires_authentication).visibility =
            if (host.getRequiresAction(holder.item as Payment)) View.VISIBLE else View.GONE

        // The chevron needs both canRetryPayment and a payment that requires action, while the
        // badge above needs only the latter.
        holder.imageView(R.id.chevron).visibility =
            if (host.canRetryPayment && host.getRequiresAction(holder.item as Payment)) View.VISIBLE else View.GONE
    }
}
