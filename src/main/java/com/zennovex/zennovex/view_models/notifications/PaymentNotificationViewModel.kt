/*
 * Turns a payment notification into an urgent entry that summarises the paid items and opens the
 * payment history when tapped. The summary is a companion function, so callers can use it with any
 * Context and Payment without a view model.
 */
package com.zennovex.zennovex.view_models.notifications

import android.content.Context
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.user.PaymentHistoryActivity
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.notifications.Notification

class PaymentNotificationViewModel(activity: BaseActivity, notification: Notification)
    : NotificationViewModel(activity, notification) {

    private val data = notification.data as Payment

    init {
        setUrgent(true)
    }

    override fun initTitle() = activity.getString(R.string.notification_payment_title)

    override fun initMessage() = formatPaymentDescription(activity, data)

    override fun onClick() = activity.startActivity<PaymentHistoryActivity>()

    companion object {
        fun formatPaymentDescription(context: Context, payment: Payment): String {
            val items = payment.items ?: return ""
            val description = items.firstOrNull()?.description ?: return ""
            val itemCount = items.size
            // With three items whose first description is "Parking", the format receives "Parking"
            // and 2, the count of the remaining items. Null items, an empty list or a null first
            // description give an empty string.
            return if (itemCount == 1) description else context.getString(
                    R.string.notification_payment_multiple, description, itemCount - 1)
        }
    }
}
