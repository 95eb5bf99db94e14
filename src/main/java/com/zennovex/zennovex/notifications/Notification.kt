package com.zennovex.zennovex.notifications

/**
 * A pending notice shown in the app; data holds the object it is about (Payment, Booking,
 * SubscriptionNotificationData).
 */
data class Notification(val type: NotificationType, val message: String, val timestamp: Long, val data: Any?)
