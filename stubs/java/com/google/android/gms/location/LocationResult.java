/*
 * Stand-in for Google Play services' LocationResult (Play services are not served here): a fix of
 * the GPS provider, which FusedLocationProviderClient uses, read from the intent.
 */
package com.google.android.gms.location;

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
        if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return null;
        }
        return new LocationResult(location);
    }

    public Location getLastLocation() {
        return location;
    }
}
