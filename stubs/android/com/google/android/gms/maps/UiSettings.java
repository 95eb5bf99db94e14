// Stand-in for Play services maps (needs the Play services host app, which Robolectric lacks): the map's gesture and button switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGesturesEnabled = true, scrollGesturesEnabled = true, myLocationButtonEnabled = true;

    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
