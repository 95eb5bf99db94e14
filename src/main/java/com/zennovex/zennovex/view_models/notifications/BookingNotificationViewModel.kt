/*
 * Turns a booking notification into a title, a reminder message and a tap action. The booking is
 * cast from the notification data when the object is built, so data that is not a Booking fails at
 * construction. Both the message and the tap action then read that booking.
 */
package com.zennovex.zennovex.view_models.notifications

import com.zennovex.zennovex.R
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.activities.booking.BookingDetailsActivity
import com.zennovex.zennovex.models.Booking
import com.zennovex.zennovex.notifications.Notification
import com.zennovex.zennovex.utils.DateTimeConverter
import java.util.TimeZone

class BookingNotificationViewModel(activity: BaseActivity, notification: Notification)
    : NotificationViewModel(activity, notification) {

    val booking = notification.data as Booking

    override fun initTitle() = activity.getString(R.string.activity_booking_details_title)

    override fun initMessage(): String {
        with (DateTimeConverter()) {
            val timeZone = TimeZone.getDefault()
            val productName = booking.bookingProduct.product.name
            // The start string is parsed once, and the resulting date is formatted twice, as a
            // date and a time, both in the device's current default time zone.
            val startDate = booking.start.fromZeroDateTimeStringToDate()
            return activity.getString(R.string.activity_site_list_booking_reminder_format,
                    startDate.fromDateToShortDateString(timeZone),
                    startDate.fromDateToTime(timeZone),
                    productName)
        }
    }

    override fun onClick() = activity.startActivity<BookingDetailsActivity> {
        putObjectExtra("booking", booking.copy())
    }
}
