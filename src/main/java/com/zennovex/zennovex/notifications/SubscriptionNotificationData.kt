/*
 * Payload of a subscription notification: the vehicle it concerns.
 */
package com.zennovex.zennovex.notifications

import com.zennovex.zennovex.models.Vehicle

data class SubscriptionNotificationData(val vehicle: Vehicle)
