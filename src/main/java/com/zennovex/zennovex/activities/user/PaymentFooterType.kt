package com.zennovex.zennovex.activities.user

import android.view.View
import com.zennovex.zennovex.R
import com.zennovex.zennovex.adapters.generic_recycler_adapter.SimpleItemType

/**
 * The footer row ([layout], or the default one for -1): the empty-history text when there are no
 * payments.
 */
class PaymentFooterType(layout: Int) : SimpleItemType(
    if (layout != -1) layout else R.layout.list_item_payment_footer,
    { it is PaymentFooter },
    { textView(R.id.text).visibility = if ((item as PaymentFooter).paymentCount == 0) View.VISIBLE else View.GONE }
)
