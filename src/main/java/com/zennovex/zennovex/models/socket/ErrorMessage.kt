/*
 * Parses the socket's error payload into an `ErrorMessage`. It returns null when the JSON has
 * neither "code" nor "status", so other payloads are not taken for errors.
 */
package com.zennovex.zennovex.models.socket

import org.json.JSONObject

/**
 * The payload of the socket's "error" event, e.g. {"code": "expired-token"}.
 */
data class ErrorMessage(val code: String?, val message: String?, val status: Int?) {

    /**
     * Either a 401 status or the "unauthorized" code counts.
     */
    val isNetworkAuthorizationError: Boolean get() = status == 401 || code == "unauthorized"

    companion object {
        fun fromJson(json: JSONObject): ErrorMessage? =
            if (json.has("code") || json.has("status")) {
                // A missing "code" or "message" gives "", which becomes null. "status" is read
                // only when present, because `optInt` would otherwise give 0.
                ErrorMessage(json.optString("code").ifEmpty { null }, json.optString("message").ifEmpty { null },
                    if (json.has("status")) json.optInt("status") else null)
            } else null
    }
}
