/*
 * Provides device locations as one Rx stream shared by all callers, after making sure fine
 * location permission is granted. location() waits for requestLocationPermission, creates the
 * fused client on first use, then hands out the shared locationSubject. Subscribe and unsubscribe
 * hooks count live subscribers, so updates start with the first one and stop after the last. Both
 * the fused callback and the LocationListener method push into that subject, which keeps the
 * latest fix for newcomers. Permission requests are shared per activity class until that activity
 * is destroyed.
 */
package com.zennovex.zennovex.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.zennovex.zennovex.activities.BaseActivity
import com.zennovex.zennovex.events.AndroidPermissionEvent
import com.zennovex.zennovex.extensions.any.log
import com.zennovex.zennovex.extensions.rxjava.lifeCycleCreateDestroy
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

class LocationServiceImpl @Inject constructor():
    LocationService, LocationListener {

    companion object {
        /**
         * The same code is sent with the request and used to filter results, so results for other
         * requests are ignored.
         */
        private const val PERMISSION_REQUEST_CODE = 542
    }

    private lateinit var locationClient: FusedLocationProviderClient
    /**
     * Count of live subscribers to the location stream; it is changed only inside the synchronized
     * onSubscribe and onUnsubscribe.
     */
    private var subscribers = 0
    /**
     * Replays the latest fix to each new subscriber, so a later caller gets the cached location at
     * once.
     */
    private val locationSubject = BehaviorSubject.create<Location>()
    /**
     * Keyed by activity class, not instance, so a new instance of the same class reuses a pending
     * request until onDestroy removes the entry.
     */
    private var permissionSubjects = mutableMapOf<Class<out BaseActivity>, BehaviorSubject<Boolean>>()

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // Only the newest location of each batch is published.
            locationSubject.onNext(locationResult.lastLocation)
        }
    }

    @Synchronized
    override fun location(activity: BaseActivity, timeout: Long): Observable<Location> {

        // A false permission answer becomes a LocationPermissionException error. take(1) keeps a
        // later emission from the shared permission subject from starting a second inner
        // subscription.
        return requestLocationPermission(activity)
            .doOnNext { granted -> if (!granted) throw LocationPermissionException() }
            .map { getLocationClient(activity) }
            .take(1)
            .flatMap { locationClient ->
                // if timeout = something else than 0, add timeout operator returning error
                val obs : Observable<Location> = if (timeout != 0L) { locationSubject.timeout(timeout, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                } else { locationSubject }

                // Counting happens when the stream is subscribed and unsubscribed, not when
                // location() is called. With a timeout, RxJava's timeout applies to every gap
                // between items, so a long-lived subscriber also errors if updates pause longer
                // than timeout milliseconds.
                obs.doOnSubscribe {
                    onSubscribe(locationClient, activity.mainLooper)
                }.doOnUnsubscribe {
                    onUnsubscribe(locationClient)
                }
            }

    }

    /**
     * Any error, including denied permission or a timeout, becomes a single null item followed by
     * completion.
     */
    override fun locationOrNull(activity: BaseActivity, timeout: Long): Observable<Location?> {
        return location(activity, timeout).onErrorResumeNext { _ -> Observable.just(null) }
    }

    /**
     * Fixes delivered through the LocationListener interface go to the same subject as the fused
     * callback.
     */
    override fun onLocationChanged(location: Location) {
        locationSubject.onNext(location)
    }

    @Synchronized
    private fun onSubscribe(locationClient: FusedLocationProviderClient, looper: Looper) {
        log("onSubscribe: ${subscribers + 1} subscribers")
        // Only the step from zero to one subscriber starts updates, every 1000 ms at high
        // accuracy; a second subscriber only raises the count to 2.
        if (subscribers == 0) {
            log("start listening to location")
            val locationRequest = LocationRequest.create().apply {
                interval = 1000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            // With nothing cached, the last known location (if the device has one) is published
            // first so that subscribers get a value before the first update. Updates start whether
            // or not that lookup succeeds, unless every subscriber has left meanwhile.
            if (!locationSubject.hasValue())
                locationClient.lastLocation.addOnCompleteListener { onCompleteTask ->
                    if (onCompleteTask.isSuccessful && onCompleteTask.result != null) {
                        locationSubject.onNext(onCompleteTask.result)
                    }
                    // If every subscriber left before the lookup finished, updates are not
                    // started.
                    if (subscribers > 0) locationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        looper
                    )
                }
            else locationClient.requestLocationUpdates(
                locationRequest, locationCallback, looper
            )
        }
        // The count rises right away, before the lookup completes, so that listener's subscribers
        // > 0 check already counts this subscriber.
        subscribers++
    }

    @Synchronized
    private fun onUnsubscribe(locationClient: FusedLocationProviderClient) {
        log("onUnsubscribe: ${subscribers - 1} subscribers")
        // Only the step from one to zero stops updates; other subscribers keep the shared request
        // running.
        if (subscribers == 1) {
            log("stop listening to location")
            locationClient.removeLocationUpdates(locationCallback)
        }
        subscribers--
    }

    private fun getLocationClient(context: Context): FusedLocationProviderClient {
        // The client is built once, from the first activity passed in, and reused for all later
        // calls.
        if (!::locationClient.isInitialized) {
            locationClient = LocationServices.getFusedLocationProviderClient(context)
        }

        return locationClient
    }

    @Synchronized
    private fun requestLocationPermission(activity: BaseActivity): Observable<Boolean> {
        // Check whether location permission is available
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            // With permission already granted, the answer is an immediate true and nothing is
            // stored or requested.
            return Observable.just(true)

        // is there already a pending permission request for this activity?
        val existingRequest = permissionSubjects[activity.javaClass]
        if (existingRequest != null) {
            // A pending request is shared; since it is a BehaviorSubject, a caller arriving after
            // the answer still receives it.
            return existingRequest
        }

        // no pending request for that activity, nice, we will create a new request
        val ps = BehaviorSubject.create<Boolean>()
        permissionSubjects[activity.javaClass] = ps

        // remove the request from the list when the activity is destroyed
        activity.onDestroy.take(1).subscribe { permissionSubjects.remove(activity.javaClass) }

        // register for permission grant / denial, as soon one is fired, remove ourselves from the observer list
        val permissionResultObservable = activity.onRequestPermissionsResult
            .filter { it.isRequestFor(PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION) }
            .take(1)
        // The first matching result is turned into a granted flag and pushed into ps, so every
        // caller waiting on this request gets the same answer.
        lifeCycleCreateDestroy(permissionResultObservable, activity).subscribe { permissionResult ->
            ps.onNext(permissionResult.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        }

        // create and fire permission request
        ActivityCompat.requestPermissions(activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE)
        // ps is returned before the user answers and emits once the result arrives.
        return ps
    }
}
