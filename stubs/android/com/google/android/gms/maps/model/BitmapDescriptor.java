// Stand-in for Play services maps (needs the Play services host app, which Robolectric lacks): a marker icon (its drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
