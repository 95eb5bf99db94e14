package com.zennovex.zennovex.reflection

import android.os.Bundle
import com.zennovex.zennovex.utils.Json

/**
 * A field filled from the intent extra (activities) or argument (fragments) named [value]. An
 * extra stored as JSON text is parsed to the field's type.
 */
@Target(AnnotationTarget.FIELD)
annotation class IntentExtra(val value: String, val required: Boolean = false)

/**
 * Fills the [IntentExtra] fields of [target]; a missing required extra throws.
 */
fun readIntentExtras(target: Any, extras: Bundle?) {
    annotatedFields(target.javaClass, IntentExtra::class.java).forEach { f ->
        val extra = f.getAnnotation(IntentExtra::class.java)!!
        if (extras == null || !extras.containsKey(extra.value)) {
            check(!extra.required) { "${target.javaClass.simpleName}: missing extra ${extra.value}" }
            return@forEach
        }
        @Suppress("DEPRECATION")
        val value = extras.get(extra.value)
        f.set(target, if (value is String && f.type != String::class.java) Json.gson.fromJson(value, f.genericType) else value)
    }
}
