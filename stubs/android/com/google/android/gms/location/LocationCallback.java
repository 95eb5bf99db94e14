// Stand-in for Play services location (needs the Play services host app, which Robolectric lacks): receives location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
