// Stand-in for Play services maps (needs the Play services host app, which Robolectric lacks): supplies the my-location dot.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
