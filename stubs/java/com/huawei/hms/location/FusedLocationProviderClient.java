/*
 * Stand-in for Huawei HMS' FusedLocationProviderClient (HMS is not served
 * here): the updates are asked of the platform LocationManager's network provider, which delivers each
 * fix to the PendingIntent under LocationManager.KEY_LOCATION_CHANGED.
 */
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike HMS, gives no Task back.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0f, callbackIntent);
    }
}
