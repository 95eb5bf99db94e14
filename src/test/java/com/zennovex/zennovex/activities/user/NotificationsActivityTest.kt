/*
 * Tests the notifications screen and its view models. Rows are read once the list has the expected
 * count, checked for title, message and urgency, and clicked to see which screen starts. The last
 * test calls the payment description formatter and NotificationViewModel.create directly, one
 * notification type at a time, and reads each started intent right after its click.
 */
package com.zennovex.zennovex.activities.user

import android.view.View
import android.view.ViewGroup
import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.booking.BookingDetailsActivity
import com.zennovex.zennovex.activities.vehicle.AddVehicleFlowActivity
import com.zennovex.zennovex.assertStarted
import com.zennovex.zennovex.backend
import com.zennovex.zennovex.idleUntil
import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentItem
import com.zennovex.zennovex.models.Vehicle
import com.zennovex.zennovex.notifications.Notification
import com.zennovex.zennovex.notifications.NotificationType
import com.zennovex.zennovex.notifications.SubscriptionNotificationData
import com.zennovex.zennovex.signedIn
import com.zennovex.zennovex.text
import org.robolectric.Robolectric
import com.zennovex.zennovex.view_models.notifications.NotificationViewModel
import com.zennovex.zennovex.view_models.notifications.PaymentNotificationViewModel.Companion.formatPaymentDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {

    /**
     * Waits until the list has exactly [count] children, then returns them in order.
     */
    private fun rows(a: NotificationsActivity, count: Int) = a.findViewById<ViewGroup>(R.id.notification_list).run {
        idleUntil { childCount == count }
        (0 until count).map { getChildAt(it) }
    }

    /**
     * Reads a TextView inside a row as a String.
     */
    private fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun adminSeesThePendingPaymentAndOpensThePaymentHistory() {
        val a = signedIn("+420602000002", NotificationsActivity::class.java)
        val row = rows(a, 1).single()
        assertEquals(a.getString(R.string.notification_payment_title), row.text(R.id.title))
        assertEquals("Fleet", row.text(R.id.message))
        // The admin's pending payment is marked urgent, and clicking it opens the payment history.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.urgent).visibility)
        row.performClick()
        assertStarted(PaymentHistoryActivity::class.java, a)
    }

    @Test
    fun customerSeesBookingRemindersButNoPaymentsAndOpensTheBooking() {
        // Payment 1 is moved to Authenticating for this test and put back to Captured in finally,
        // so the seeded state is restored even when an assertion fails.
        backend.setPaymentState(1, "Authenticating", null)
        try {
            val a = signedIn("petr@example.com", NotificationsActivity::class.java)
            val row = rows(a, 1).single()
            assertEquals(a.getString(R.string.activity_booking_details_title), row.text(R.id.title))
            // The message embeds the booking's date and time. The regex below pulls them out, so
            // "Booking on X at Y: Single wash" must show X as the date and Y as the time on the
            // details screen.
            assertTrue(row.text(R.id.message), row.text(R.id.message).matches(Regex("Booking on .+ at .+: Single wash")))
            assertEquals(View.GONE, row.findViewById<View>(R.id.urgent).visibility)
            row.performClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(BookingDetailsActivity::class.java.name, started.component!!.className)
            val booking = Robolectric.buildActivity(BookingDetailsActivity::class.java, started).setup().get()
            idleUntil { booking.text(R.id.site).isNotEmpty() }
            val (date, time) = Regex("Booking on (.+) at (.+): Single wash").find(row.text(R.id.message))!!.destructured
            assertEquals(listOf(date, time, "Single wash", "Praha Centrum"), listOf(R.id.date, R.id.time, R.id.product, R.id.site).map { booking.text(it) })
            assertEquals(a.getString(R.string.activity_booking_details_title), booking.supportActionBar!!.title.toString())
        } finally {
            backend.setPaymentState(1, "Captured", null)
        }
    }

    @Test
    fun notificationViewModelRules() {
        val a = signedIn("petr@example.com", NotificationsActivity::class.java)
        // The description is empty for null, for no items or for a nameless item. One name is
        // shown as it is, and with more items the first name is followed by the count of the rest,
        // so three items give "Basic +2 more".
        listOf(null to "", listOf<PaymentItem>() to "", listOf(PaymentItem()) to "", listOf(PaymentItem("Basic")) to "Basic",
            listOf(PaymentItem("Basic"), PaymentItem("Wax"), PaymentItem("Dry")) to "Basic +2 more"
        ).forEach { (items, text) -> assertEquals(text, formatPaymentDescription(a, Payment(items = items))) }

        val vehicle = Vehicle(id = 1, license = "1AB 2345")
        // Each triple holds a type, the expected message resource (0 for none, compared as an
        // empty message) and the screen its click opens. Every one is urgent and titled with the
        // vehicle's licence.
        listOf(
            Triple(NotificationType.SubscriptionHalted, R.string.notification_subscription_halted_message, ManageBillingActivity::class.java),
            Triple(NotificationType.SubscriptionInvalid, R.string.notification_subscription_cancelled_message, AddVehicleFlowActivity::class.java),
            Triple(NotificationType.BookingReminder, 0, AddVehicleFlowActivity::class.java)
        ).forEach { (type, message, target) ->
            val vm = NotificationViewModel.create(a, Notification(type, "", 0, SubscriptionNotificationData(vehicle)))!!
            assertEquals(listOf("1AB 2345", if (message == 0) "" else a.getString(message), true), listOf(vm.title, vm.message, vm.urgent.value))
            vm.onClick()
            val started = shadowOf(a).nextStartedActivity
            assertEquals(target.name, started.component!!.className)
            // Only the add-vehicle screen receives a vehicle extra containing the licence, and
            // Manage Billing must not receive one.
            assertEquals(target == AddVehicleFlowActivity::class.java, started.getStringExtra("vehicle")?.contains("1AB 2345") == true)
        }
        // A PaymentPending notification whose data is a plain string gives no view model.
        assertNull(NotificationViewModel.create(a, Notification(NotificationType.PaymentPending, "", 0, "other")))
    }
}
