package com.zennovex.zennovex.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadOnlyProperty
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * The view [id] of this screen, looked up on first use.
 */
fun <V : View> Activity.bindView(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

/**
 * The view [id] of this fragment's current view (looked up on each use, as the view can be made
 * again).
 */
fun <V : View> Fragment.bindView(id: Int) = ReadOnlyProperty<Fragment, V> { f, _ -> f.requireView().findViewById(id) }

/**
 * A deep copy made through JSON.
 */
fun <T : Any> T.clone(): T = Json.parse(Json.stringify(this), javaClass)

/**
 * Emits once after [millis] on the main thread.
 */
fun delay(millis: Long): Observable<Long> = Observable.timer(millis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
