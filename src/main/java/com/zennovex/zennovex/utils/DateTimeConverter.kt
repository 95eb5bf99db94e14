package com.zennovex.zennovex.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Conversions between the backend's date and time strings and dates shown to the user.
 */
class DateTimeConverter {

    /**
     * Parses a zero-offset (UTC) date-time such as "2024-05-01T08:30:00Z" or with milliseconds.
     */
    fun String.fromZeroDateTimeStringToDate(): Date =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(this)!!

    fun Date.fromDateToShortDateString(timeZone: TimeZone): String =
        DateFormat.getDateInstance(DateFormat.SHORT).apply { this.timeZone = timeZone }.format(this)

    fun Date.fromDateToTime(timeZone: TimeZone): String =
        DateFormat.getTimeInstance(DateFormat.SHORT).apply { this.timeZone = timeZone }.format(this)

    /**
     * Today at the "HH:mm" time [time] in [timeZone].
     */
    fun from24HourTimeStringToCalendar(time: String, timeZone: TimeZone): Calendar = Calendar.getInstance(timeZone).apply {
        val (hour, minute) = time.split(":").map { it.trim().toInt() } + listOf(0)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
