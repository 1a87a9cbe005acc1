/*
 * Stand-in for Google Play services' LocationRequest (Play services are not served here).
 */
package com.google.android.gms.location;

public class LocationRequest {

    /**
     * Starts at 0, where Play services defaults to one hour.
     */
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
