package com.zennovex.zennovex.apis

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

// GET apps/{appId}/update?platform=Android -> AppUpdate

interface AppApi {
    @GET("apps/{appId}/update")
    fun appUpdates(@Path("appId") appId: String, @Query("platform") platform: String): Observable<AppUpdate>
}

/**
 * [minimumAppVersion]: "version (build)", "version", "build" or "" (no requirement).
 */
data class AppUpdate(val minimumAppVersion: String = "")
