package com.zennovex.zennovex.services

import com.zennovex.zennovex.utils.ObservableLifeCycle
import rx.Observable

interface AppUpdateService {
    /** True while the backend requires a newer version of the app. */
    val appUpdateAvailable: Observable<Boolean>

    fun checkForAppUpdates(lifeCycle: ObservableLifeCycle)
}
