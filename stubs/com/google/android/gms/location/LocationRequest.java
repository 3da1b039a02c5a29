// Stand-in for Google Play services' LocationRequest: only the members that the app calls. The
// platform's LocationManager takes the interval alone; priority and fastest interval have no part.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority is dropped here, unlike Play services, which stores it on the request and returns
     * it from getPriority; setFastestInterval below drops its argument likewise.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
