package com.zennovex.zennovex.extensions.bundle

import android.os.Bundle
import com.zennovex.zennovex.utils.Json

/**
 * Stores [value] as JSON text (read back by IntentExtra fields).
 */
fun Bundle.putObject(key: String, value: Any) = putString(key, Json.stringify(value))

fun Bundle.putNullableObject(key: String, value: Any?) {
    if (value != null) putString(key, Json.stringify(value))
}
