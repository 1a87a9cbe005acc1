/*
 * Stand-in for Huawei HMS' LocationRequest (HMS is not served here).
 */
package com.huawei.hms.location;

public class LocationRequest {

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
