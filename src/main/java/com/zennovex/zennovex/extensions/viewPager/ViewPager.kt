/*
 * Turns a ViewPager's page selection into an Rx stream of indices.
 */
package com.zennovex.zennovex.extensions.viewPager

import androidx.viewpager.widget.ViewPager
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * Emits the selected page index, starting with the current one.
 */
fun ViewPager.observePage(): Observable<Int> = Observable.create { subscriber ->
    val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = subscriber.onNext(position)
    }
    // Emitted before the listener is added, so subscribers get the current page even if the user
    // never swipes.
    subscriber.onNext(currentItem)
    addOnPageChangeListener(listener)
    subscriber.add(Subscriptions.create { removeOnPageChangeListener(listener) })
}
