package com.zennovex.zennovex.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.reflect.KClass

/**
 * The app's one Gson: models to and from JSON (also Retrofit's converter). Dates are ISO 8601,
 * e.g. "2024-05-01T10:00:00.000Z".
 */
object Json {
    @JvmStatic
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create()

    @JvmStatic
    fun stringify(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> parse(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun <T : Any> parse(json: String?, type: KClass<T>): T = gson.fromJson(json, type.java)
}
