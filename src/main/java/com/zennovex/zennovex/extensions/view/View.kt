/*
 * Small view helpers: a top padding offset and an Rx click stream.
 */
package com.zennovex.zennovex.extensions.view

import android.view.View
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * Adds to the current top padding rather than replacing it; the other sides stay as they are.
 */
fun View.addTopPadding(padding: Int) = setPadding(paddingLeft, paddingTop + padding, paddingRight, paddingBottom)

/**
 * Emits on each click until unsubscribed.
 */
fun View.observeClick(): Observable<View> = Observable.create { subscriber ->
    setOnClickListener { subscriber.onNext(it) }
    subscriber.add(Subscriptions.create { setOnClickListener(null) })
}
