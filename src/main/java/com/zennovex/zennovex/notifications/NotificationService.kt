/*
 * Merges the pending-notification lists of the payment and booking sources into one list, with
 * payment entries first. zip emits only after both sources have emitted, pairing their emissions
 * in order.
 */
package com.zennovex.zennovex.notifications

import javax.inject.Inject
import rx.Observable

/**
 * The pending notifications of every source, payments first.
 */
class NotificationService @Inject constructor(
    paymentSource: PaymentNotificationSource,
    bookingSource: BookingNotificationSource) {

    private val sources = listOf(paymentSource, bookingSource)

    fun listNotifications(): Observable<List<Notification>> =
        Observable.zip(sources.map { it.listNotifications() }) { lists -> lists.flatMap { it as List<Notification> } }
}
