package com.zennovex.zennovex.reflection

import android.os.Bundle
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.utils.ObsField
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import rx.subjects.BehaviorSubject

/**
 * A field kept across recreation in the saved-instance Bundle: a BehaviorSubject or ObsField keeps
 * its value, an object with Persistent fields of its own keeps those, anything else is kept as JSON.
 */
@Target(AnnotationTarget.FIELD)
annotation class Persistent

internal fun annotatedFields(cls: Class<*>, annotation: Class<out Annotation>): List<Field> =
    generateSequence(cls) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { it.isAnnotationPresent(annotation) }
        .onEach { it.isAccessible = true }
        .toList()

private fun hasPersistentFields(value: Any) = annotatedFields(value.javaClass, Persistent::class.java).isNotEmpty()

/**
 * The Persistent fields of [target] as a Bundle.
 */
fun savePersistent(target: Any): Bundle = Bundle().apply {
    annotatedFields(target.javaClass, Persistent::class.java).forEach { f ->
        val key = "${f.declaringClass.name}.${f.name}"
        when (val v = f.get(target)) {
            null -> Unit
            is BehaviorSubject<*> -> putJson(key, v.value)
            is ObsField<*> -> putJson(key, v.value)
            else -> if (hasPersistentFields(v)) putBundle(key, savePersistent(v)) else putJson(key, v)
        }
    }
}

/**
 * Puts back into [target] what [savePersistent] saved.
 */
@Suppress("UNCHECKED_CAST")
fun restorePersistent(target: Any, saved: Bundle) {
    annotatedFields(target.javaClass, Persistent::class.java).forEach { f ->
        val key = "${f.declaringClass.name}.${f.name}"
        if (!saved.containsKey(key)) return@forEach
        when (val v = f.get(target)) {
            is BehaviorSubject<*> -> (v as BehaviorSubject<Any?>).onNext(saved.getJson(key, typeArgument(f)))
            is ObsField<*> -> (v as ObsField<Any?>).value = saved.getJson(key, typeArgument(f))
            else -> saved.getBundle(key)?.let { restorePersistent(v!!, it) } ?: f.set(target, saved.getJson(key, f.genericType))
        }
    }
}

private fun typeArgument(f: Field): Type = (f.genericType as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java

/**
 * Collections are read back with the declared type (for their element type), other values with
 * their own class.
 */
private fun Bundle.putJson(key: String, value: Any?) {
    if (value == null) return
    putString(key, Json.stringify(value))
    if (value !is Collection<*> && value !is Map<*, *>) putString("$key#class", value.javaClass.name)
}

private fun Bundle.getJson(key: String, declared: Type): Any? =
    Json.gson.fromJson(getString(key), getString("$key#class")?.let { Class.forName(it) } ?: declared)
