/*
 * Kinds of pending notification: payment, subscription state and booking reminder.
 */
package com.zennovex.zennovex.notifications

enum class NotificationType {
    PaymentPending,
    SubscriptionHalted,
    SubscriptionInvalid,
    BookingReminder
}
