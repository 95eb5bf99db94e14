/*
 * Turns subscription notifications for a vehicle into urgent entries titled with the vehicle's
 * license. The notification type picks both the message and the tap action. A halted subscription
 * leads to billing management, and any other type opens the add-vehicle flow with the vehicle
 * attached. The class is open and exposes the vehicle to subclasses.
 */
package com.zennovex.zennovex.view_models.notifications

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.user.ManageBillingActivity
import com.zennovex.zennovex.activities.vehicle.AddVehicleFlowActivity
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.notifications.Notification
import com.zennovex.zennovex.notifications.NotificationType
import com.zennovex.zennovex.notifications.SubscriptionNotificationData

open class SubscriptionNotificationViewModel(activity: BaseActivity, notification: Notification)
    : NotificationViewModel(activity, notification) {

    private val data = notification.data as SubscriptionNotificationData
    protected val vehicle: Vehicle = data.vehicle

    init {
        setUrgent(true)
    }

    override fun initTitle() = vehicle.license
    /**
     * Any type other than halted or invalid gets an empty message.
     */
    override fun initMessage() = when (notification.type) {
        NotificationType.SubscriptionHalted ->
            activity.getString(R.string.notification_subscription_halted_message)
        NotificationType.SubscriptionInvalid ->
            activity.getString(R.string.notification_subscription_cancelled_message)
        else -> ""
    }

    /**
     * Only SubscriptionHalted goes to billing. Every other type falls through to the add-vehicle
     * flow, including types that show an empty message.
     */
    override fun onClick() = if (notification.type == NotificationType.SubscriptionHalted)
        launchHaltedActivity() else launchCancelledActivity()

    private fun launchHaltedActivity() = activity.startActivity<ManageBillingActivity>()

    private fun launchCancelledActivity() = activity.startActivity<AddVehicleFlowActivity> {
        putObjectExtra("vehicle", vehicle)
    }
}
