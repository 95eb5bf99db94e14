package com.zennovex.zennovex.models

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.zennovex.zennovex.Configuration
import java.util.Calendar

data class Site(
    val id: Int = 0,
    val name: String = "",
    val operatorId: Int = 0,
    val operator: Operator? = null,
    val streetAddress: String? = null,
    val postalCode: String? = null,
    val city: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val timeZone: String = "UTC",
    val logoUrl: String? = null,
    val coverPhotoUrl: String? = null,
    val availablePlanIds: List<Int> = emptyList(),
    val contactInfo: ContactInfo = ContactInfo(),
    val openHours: List<OpenHours> = emptyList()
) {
    val location: LatLng get() = LatLng(latitude, longitude)

    /**
     * For example "Main street 1, 11000 Prague".
     */
    fun address(context: Context): String =
        listOf(streetAddress, listOfNotNull(postalCode, city).joinToString(" "))
            .filter { !it.isNullOrBlank() }.joinToString(", ")

    /**
     * Metres below 1 km ("850 m"), else kilometres with one decimal in the user's locale ("1,5 km").
     */
    fun localizedDistanceTo(location: Location, context: Context): String {
        val site = Location("").also { it.latitude = latitude; it.longitude = longitude }
        val metres = location.distanceTo(site)
        val locale = context.resources.configuration.locales[0]
        return if (metres < 1000) String.format(locale, "%d m", metres.toInt())
        else String.format(locale, "%.1f km", metres / 1000)
    }
}

data class Operator(val id: Int = 0, val name: String? = null, val eulaUrl: String? = null)

data class ContactInfo(
    val name: String? = null,
    val title: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null
)

enum class Weekday(val calendarDay: Int) {
    Monday(Calendar.MONDAY), Tuesday(Calendar.TUESDAY), Wednesday(Calendar.WEDNESDAY),
    Thursday(Calendar.THURSDAY), Friday(Calendar.FRIDAY), Saturday(Calendar.SATURDAY), Sunday(Calendar.SUNDAY)
}

/**
 * Open [fromDay] to [toDay], [fromHour] to [toHour] ("HH:mm", site time); the same hour twice
 * means all day.
 */
data class OpenHours(
    val fromDay: Weekday = Weekday.Monday,
    val toDay: Weekday = Weekday.Sunday,
    val fromHour: String = "00:00",
    val toHour: String = "00:00"
)

/**
 * A wash line of a site. [queueCameraPath] is the queue camera image's path on the backend.
 */
data class Equipment(
    val id: Int = 0,
    val siteId: Int? = null,
    val name: String? = null,
    val queueCameraPath: String? = null,
    val queueCameraImageCacheExpirySeconds: Int? = null,
    val details: EquipmentDetails? = null
) {
    fun queueCameraUrl(config: Configuration): String? = queueCameraPath?.let { config.backendBaseUrl + it }
}

/**
 * The wash line's largest vehicle: width, height, length as shown (e.g. "2.3 m").
 */
data class EquipmentDetails(val width: String? = null, val height: String? = null, val length: String? = null) {
    fun isNotEmpty() = listOf(width, height, length).any { !it.isNullOrBlank() }
}
