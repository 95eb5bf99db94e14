/*
 * Makes notification builders that post to one app-wide channel, with the app's small icon and its
 * label as sub text.
 */
package com.zennovex.zennovex.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zennovex.zennovex.R

object Notifications {
    private const val CHANNEL_ID = "default"

    /** A builder on the app's channel (created when missing) with its icon and name. */
    fun getNotificationBuilder(context: Context): NotificationCompat.Builder {
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        // Channels exist only from API 26 on. Creating a channel whose id already exists does not
        // add a second one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // On versions before API 26, NotificationCompat ignores the channel id.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setSubText(appName)
    }
}
