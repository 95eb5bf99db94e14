package com.zennovex.zennovex.extensions.rxjava

import com.zennovex.zennovex.utils.ObservableLifeCycle
import rx.Observable

/**
 * [observable], ended when [lifeCycle] ends.
 */
fun <T> lifeCycle(observable: Observable<T>, lifeCycle: ObservableLifeCycle): Observable<T> = observable.takeUntil(lifeCycle.end)

@JvmName("bindCreateDestroy")
fun <T> lifeCycleCreateDestroy(observable: Observable<T>, activity: ObservableLifeCycle.Owner) =
    lifeCycle(observable, activity.createDestroyLifeCycle)

/**
 * This stream, ended when the screen, fragment or view model is destroyed.
 */
fun <T> Observable<T>.lifeCycleCreateDestroy(activity: ObservableLifeCycle.Owner) = lifeCycle(this, activity.createDestroyLifeCycle)

/**
 * This stream, ended when the screen, fragment or view model pauses.
 */
fun <T> Observable<T>.lifeCycleResumePause(activity: ObservableLifeCycle.Owner) = lifeCycle(this, activity.resumePauseLifeCycle)
