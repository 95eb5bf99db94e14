/*
 * Adapts an Rx stream of locations into the map's LocationSource, subscribed only between the
 * map's activate and deactivate calls.
 */
package com.zennovex.zennovex.extensions.googlemap

import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import rx.Observable
import rx.Subscription

/**
 * Feeds the map's my-location layer from [locations] while the map has it activated.
 */
fun GoogleMap.setLocationSourceObservable(locations: Observable<Location?>) = setLocationSource(object : LocationSource {
    private var subscription: Subscription? = null

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // Null locations are dropped here, so the listener only ever receives real fixes.
        subscription = locations.filter { it != null }.subscribe { listener.onLocationChanged(it!!) }
    }

    override fun deactivate() {
        subscription?.unsubscribe()
    }
})
