/*
 * Counts in-flight OkHttp requests in a shared counter and pushes whether any are still running
 * into a subject. isBusy replays the latest flag and drops repeats.
 */
package com.zennovex.zennovex.utils

import okhttp3.Interceptor
import okhttp3.Response
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Counts the backend requests in flight; busy while at least one runs.
 */
@Singleton
class NetworkTrafficListener @Inject constructor() : Interceptor {
    private val running = AtomicInteger()
    private val busy = BehaviorSubject.create(false)

    fun isBusy(): Observable<Boolean> = busy.distinctUntilChanged()

    override fun intercept(chain: Interceptor.Chain): Response {
        busy.onNext(running.incrementAndGet() > 0)
        try {
            return chain.proceed(chain.request())
        } finally {
            // Runs in finally, so a request that throws still lowers the count.
            busy.onNext(running.decrementAndGet() > 0)
        }
    }
}
