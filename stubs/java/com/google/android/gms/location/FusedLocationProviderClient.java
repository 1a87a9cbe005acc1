/*
 * Stand-in for Google Play services' FusedLocationProviderClient (Play services are not served
 * here): the updates are asked of the platform LocationManager's GPS provider, which delivers each
 * fix to the PendingIntent under LocationManager.KEY_LOCATION_CHANGED.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike Play services, gives no Task back.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, callbackIntent);
    }
}
