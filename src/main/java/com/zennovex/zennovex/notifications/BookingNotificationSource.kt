/*
 * Turns the signed-in customer's bookings from `CustomerApi` into one `BookingReminder`
 * notification each.
 */
package com.zennovex.zennovex.notifications

import com.zennovex.zennovex.apis.CustomerApi
import com.zennovex.zennovex.services.UserService
import javax.inject.Inject
import rx.Observable

/**
 * One reminder per upcoming booking of the signed-in customer.
 */
class BookingNotificationSource @Inject constructor(
    private val customerApi: CustomerApi,
    private val userService: UserService) : NotificationSource {

    override fun listNotifications(): Observable<List<Notification>> {
        // With no user or no customer id, it emits one empty list without calling the API.
        val customerId = userService.user?.customerId ?: return Observable.just(listOf())
        // Each notification's timestamp is the moment of mapping, not the booking's start. Its
        // message is empty, and the booking itself goes in `data`.
        return customerApi.bookings(customerId).map { bookings ->
            bookings.map { Notification(NotificationType.BookingReminder, "", System.currentTimeMillis(), it) }
        }
    }
}
