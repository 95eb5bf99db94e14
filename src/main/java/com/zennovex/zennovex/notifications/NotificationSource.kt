/*
 * Contract for anything that lists pending notifications as an Observable.
 */
package com.zennovex.zennovex.notifications

import rx.Observable

interface NotificationSource {
    fun listNotifications(): Observable<List<Notification>>
}
