package com.zennovex.zennovex.services

import android.location.Location
import com.zennovex.zennovex.activities.BaseActivity
import rx.Observable

interface LocationService {
    /** Asks the location permission once per screen class; a timeout of 0 waits forever. */
    fun location(activity: BaseActivity, timeout: Long = 0): Observable<Location>

    /** As location, with every error turned into null. */
    fun locationOrNull(activity: BaseActivity, timeout: Long = 0): Observable<Location?>
}

class LocationPermissionException : Exception("Location permission denied")
