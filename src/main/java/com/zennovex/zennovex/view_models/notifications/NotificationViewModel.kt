package com.zennovex.zennovex.view_models.notifications

import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.models.Booking
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.notifications.Notification
import com.zennovex.zennovex.notifications.SubscriptionNotificationData
import rx.subjects.BehaviorSubject

/**
 * One row of the notification list: title and message are built on first use, after the
 * subclass has read its data.
 */
abstract class NotificationViewModel(protected val activity: BaseActivity, val notification: Notification) {
    val title: String by lazy { initTitle() }
    val message: String by lazy { initMessage() }
    val urgent = BehaviorSubject.create(false)

    protected abstract fun initTitle(): String
    protected abstract fun initMessage(): String
    abstract fun onClick()

    fun setUrgent(isUrgent: Boolean) = urgent.onNext(isUrgent)

    companion object {
        /**
         * The view model for the notification's data, or null for data no view model shows.
         */
        fun create(activity: BaseActivity, notification: Notification): NotificationViewModel? =
            when (notification.data) {
                is Payment -> PaymentNotificationViewModel(activity, notification)
                is Booking -> BookingNotificationViewModel(activity, notification)
                is SubscriptionNotificationData -> SubscriptionNotificationViewModel(activity, notification)
                else -> null
            }
    }
}
