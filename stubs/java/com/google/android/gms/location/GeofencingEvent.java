/*
 * Stand-in for Google Play services' GeofencingEvent (Play services are not served here): the
 * event is read from the extras named below, which the host's geofencing sets on the intent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** int: an error code of GeofenceStatusCodes; absent when there is no error. */
    public static final String EXTRA_ERROR_CODE = "gms.location.geofence.ERROR_CODE";
    /** int: the Geofence transition. */
    public static final String EXTRA_TRANSITION = "gms.location.geofence.TRANSITION";
    /** String[]: the request ids of the triggering geofences. */
    public static final String EXTRA_REQUEST_IDS = "gms.location.geofence.REQUEST_IDS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (final String id : ids) {
                triggeringGeofences.add(() -> id);
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
