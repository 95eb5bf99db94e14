package com.zennovex.zennovex.utils

import okhttp3.Request
import rx.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hooks applied to every backend call: request mappers to each outgoing OkHttp request, observable
 * mappers to each Observable a Retrofit API returns.
 */
@Singleton
class NetworkHooks @Inject constructor() {
    val requestMappers = mutableListOf<(Request) -> Request>()
    val observableMappers = mutableListOf<(Observable<Any?>) -> Observable<Any?>>()
}
