package com.zennovex.zennovex.notifications

/**
 * Title and body of a push message's data map.
 */
class PushNotificationData(data: Map<String, String>) {
    val title: String? = data["title"]
    val body: String? = data["body"]
}
