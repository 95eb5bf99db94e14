/*
 * Supplies pending-payment notifications for the NotificationSource contract. For admin users,
 * getPendingPayments lists payments still in the Authenticating or Authorizing state, and
 * listNotifications maps each one to a PaymentPending Notification through createNotification.
 * Non-admin users get a single empty list.
 */
package com.zennovex.zennovex.notifications

import com.zennovex.zennovex.models.Payment
import com.zennovex.zennovex.models.PaymentState
import com.zennovex.zennovex.services.PaymentMethodService
import com.zennovex.zennovex.services.UserService
import javax.inject.Inject
import rx.Observable

class PaymentNotificationSource @Inject constructor(
    private val paymentMethodService: PaymentMethodService,
    private val userService: UserService) : NotificationSource {

    private fun getPendingPayments() : Observable<List<Payment>> {
        // isAdmin is read once, when listNotifications builds the stream, not on each emission.
        return if (userService.isAdmin) {
            paymentMethodService.listPayments(PaymentState.Authenticating, PaymentState.Authorizing)
        } else Observable.just(listOf())
    }

    override fun listNotifications() : Observable<List<Notification>> {
        return getPendingPayments().map { payments ->
            payments.map { createNotification(it) }
        }
    }

    private fun createNotification(payment: Payment) : Notification {
        // The timestamp is the time the notification object is built, not a time taken from the
        // payment, so each listing produces fresh times.
        return Notification(NotificationType.PaymentPending, "", System.currentTimeMillis(), payment)
    }
}
