/*
 * Turns incoming Firebase push messages into system notifications that open EntryActivity and
 * carry the message's extras. onMessageReceived hands each message to the one-argument
 * showNotification, which reads the notification payload and prefers title and body text from
 * local string resources named by its localization keys (see formatNotificationText), falling back
 * to the raw text. A second showNotification builds the same kind of notification from an already
 * parsed PushNotificationData instead. isAppRunning reports foreground state from the keyguard and
 * the importance of this process.
 */
package com.zennovex.zennovex.notifications

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Process
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.common.util.PlatformVersion
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zennovex.zennovex.activities.EntryActivity
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.context.getStringByName
import timber.log.Timber

class MessagingService: FirebaseMessagingService() {

    /**
     * A message with no notification payload shows nothing and logs nothing, because
     * showNotification returns early and the body log is skipped too.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        showNotification(remoteMessage)

        val notificationMessage = remoteMessage.notification
        if (notificationMessage != null) {
            Timber.d("Message Notification Body: %s", notificationMessage.body)
        }
    }

    /**
     * Any exception from the PushNotificationData constructor is logged and turned into null, so
     * malformed data yields no object rather than a crash.
     */
    private fun parseNotificationData(data: Map<String, String>): PushNotificationData? {
        try {
            return PushNotificationData(data)
        } catch (ex: Exception) {
            log("Failed to parse push notification data", ex)
            return null
        }
    }

    private fun showNotification(remoteMessage: RemoteMessage, data: PushNotificationData) {
        val intent = Intent(this, EntryActivity::class.java)
        // The message's extras are copied so EntryActivity receives the same key/value data that
        // came with the push.
        remoteMessage.toIntent().extras?.let { intent.putExtras(it) }
        // Request code 0 and the same target make every notification share one PendingIntent,
        // whose extras FLAG_UPDATE_CURRENT replaces with this message's; from Android 12 (S) a
        // mutability flag is required, so FLAG_IMMUTABLE is added there.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE } else { PendingIntent.FLAG_UPDATE_CURRENT })

        val notification = Notifications.getNotificationBuilder(this)
            .setContentTitle(data.title)
            .setContentText(data.body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(data.body))
            .build()

        // Show notification
        val notificationId = System.currentTimeMillis().toInt()
        // The id is the current time in milliseconds cut to an Int, so messages arriving in
        // different milliseconds get separate notifications instead of replacing each other.
        NotificationManagerCompat.from(this).notify(notificationId, notification)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // Returns without showing anything when the message carries only data.
        val notificationMessage = remoteMessage.notification ?: return
        val intent = Intent(this, EntryActivity::class.java)
        remoteMessage.toIntent().extras?.let { intent.putExtras(it) }
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE } else { PendingIntent.FLAG_UPDATE_CURRENT })

        // The resolved body feeds both the collapsed text and BigTextStyle, so the expanded view
        // shows the same full text.
        val body = formatNotificationText(
            notificationMessage.bodyLocalizationKey,
            notificationMessage.bodyLocalizationArgs
        ) ?: notificationMessage.body
        val notification = Notifications.getNotificationBuilder(this)
            .setContentTitle(formatNotificationText(
                notificationMessage.titleLocalizationKey,
                notificationMessage.titleLocalizationArgs
            ) ?: notificationMessage.title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .build()

        // Show notification
        val notificationId = System.currentTimeMillis().toInt()
        NotificationManagerCompat.from(this).notify(notificationId, notification)
    }

    /**
     * The key is looked up as a string resource name. With non-empty args the resource is a format
     * string, e.g. "%1$s of %2$s" with ["3", "5"] gives "3 of 5". A null key, or a name
     * getStringByName cannot resolve, gives null, and the caller then uses the raw text.
     */
    private fun formatNotificationText(localizationKey: String?, localizationArgs: Array<String>?): String? {
        if (localizationKey == null)
            return null

        if (localizationArgs != null && localizationArgs.isNotEmpty()) {
            val fmtString = getStringByName(localizationKey)
            return fmtString?.let { String.format(it, *localizationArgs) }
        } else return getStringByName(localizationKey)
    }

    // Return whether the app is in the foreground
    private fun isAppRunning(): Boolean {
        // A locked screen counts as not in the foreground, even when the process itself is
        // foreground.
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        if (keyguardManager.isKeyguardLocked) {
            return false
        }

        if (! PlatformVersion.isAtLeastLollipop()) {
            SystemClock.sleep(10)
        }

        val myPid = Process.myPid()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Without a process list the answer is false.
        val procInfo = activityManager.runningAppProcesses ?: return false

        // This process is found by pid, and only IMPORTANCE_FOREGROUND counts; any lower
        // importance, or no match, gives false.
        val runningProcInfo = procInfo.firstOrNull { pi -> pi.pid == myPid }
        return runningProcInfo != null && runningProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
