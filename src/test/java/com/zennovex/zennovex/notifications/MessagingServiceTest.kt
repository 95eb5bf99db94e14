/*
 * Drives the messaging service directly with RemoteMessage bundles of FCM data keys and reads back
 * what it posted, through the Robolectric shadow of the notification manager. Each receive clears
 * earlier notifications first, so the result is the one notification posted for that message, or
 * null. The tests cover a shown notification's tap target and extras, a data-only message, and how
 * title and body text are chosen.
 */
package com.zennovex.zennovex.notifications

import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import com.zennovex.zennovex.activities.EntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    private val service = Robolectric.setupService(MessagingService::class.java)
    private val manager = service.getSystemService(NotificationManager::class.java)

    private fun receive(vararg data: Pair<String, String>): Notification? {
        manager.cancelAll()
        service.onMessageReceived(RemoteMessage(bundleOf(*data)))
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun notificationOpensEntryWithTheMessageExtrasAndDataOnlyShowsNothing() {
        val shown = receive("gcm.n.e" to "1", "gcm.n.title" to "Payment", "gcm.n.body" to "Captured", "paymentId" to "2")!!
        assertEquals("Payment" to "Captured", shown.text(Notification.EXTRA_TITLE) to shown.text(Notification.EXTRA_TEXT))
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(EntryActivity::class.java.name, tap.component!!.className)
        assertEquals("2", tap.getStringExtra("paymentId"))

        // Without gcm.n.e the message carries data only, and nothing may be posted.
        assertNull(receive("paymentId" to "3"))
    }

    @Test
    fun textComesFromTheLocalizedKeyElseThePlainText() {
        val edited = "activity_manage_vehicle_edited_format"
        // In the first case the title key is found and formatted with its argument, so "%1$s was
        // updated" becomes "ABC123 was updated". The body uses the same key with no arguments and
        // keeps the placeholder. In the second case an unknown key falls back to the plain title
        // and body.
        listOf(
            mapOf("gcm.n.title_loc_key" to edited, "gcm.n.title_loc_args" to "[\"ABC123\"]", "gcm.n.title" to "t",
                "gcm.n.body_loc_key" to edited, "gcm.n.body" to "b") to ("ABC123 was updated" to "%1\$s was updated"),
            mapOf("gcm.n.title_loc_key" to "no_such_string", "gcm.n.title" to "t", "gcm.n.body" to "b") to ("t" to "b")
        ).forEach { (data, texts) ->
            val shown = receive("gcm.n.e" to "1", *data.toList().toTypedArray())!!
            assertEquals(texts, shown.text(Notification.EXTRA_TITLE) to shown.text(Notification.EXTRA_TEXT))
            assertEquals("expanded", texts.second, shown.text(Notification.EXTRA_BIG_TEXT))
        }
    }
}
