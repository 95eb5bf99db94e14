package com.zennovex.zennovex.extensions.intent

import android.content.Intent
import com.zennovex.zennovex.utils.Json
import kotlin.reflect.KClass

/**
 * Reads an extra stored as JSON text (putObjectExtra), or null when there is none.
 */
fun <T : Any> Intent.getObjectExtra(key: String, type: KClass<T>): T? = getStringExtra(key)?.let { Json.parse(it, type) }
