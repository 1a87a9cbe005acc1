/*
 * Stand-in for Huawei HMS' LocationResult (HMS is not served here): a fix of
 * the network provider, which FusedLocationProviderClient uses, read from the intent.
 */
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {

    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null || !LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            return null;
        }
        return new LocationResult(location);
    }

    public Location getLastLocation() {
        return location;
    }
}
