package com.zennovex.zennovex.extensions.any

import timber.log.Timber

/**
 * Logs [message] (and [error]) tagged with this object's class.
 */
fun Any.log(message: String, error: Throwable? = null) = Timber.tag(javaClass.simpleName).d(error, message)

@JvmName("logFor")
fun log(source: Any, message: String, error: Throwable? = null) = source.log(message, error)

/**
 * Logs [error] as an error, tagged with this object's class.
 */
fun Any.logException(error: Throwable) = Timber.tag(javaClass.simpleName).e(error)

@JvmName("logExceptionFor")
fun logException(source: Any, error: Throwable) = source.logException(error)
