// Stand-in for Play services maps (needs the Play services host app, which Robolectric lacks): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
