// Stand-in for Play services location (needs the Play services host app, which Robolectric lacks): how often and how exactly to locate.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3600000;
    private int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() { return interval; }

    public void setInterval(long interval) { this.interval = interval; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }
}
