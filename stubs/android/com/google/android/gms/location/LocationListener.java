// Stand-in for Play services location (needs the Play services host app, which Robolectric lacks): a location listener.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
