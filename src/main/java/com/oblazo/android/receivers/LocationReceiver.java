package com.oblazo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.ParamsUtils;
import com.oblazo.android.utils.ServiceUtils;

/**
 * Defines the location actions
 */
public class LocationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocationReceiver";
    public static final String ACTION_LOCATION_UPDATE = TAG + ".Action.LOCATION_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log logger = new Log(TAG, context);
        //Check validated app
        if (intent != null && ParamsUtils.INSTANCE.isValidated(PreferenceUtils.getAppKey(context)) && PreferenceUtils.getDeviceId(context) != null) {
            //Check action
            if (ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
                // Without Google services but with Harmony available, the Huawei result is
                // processed as well; the Google extraction below still runs afterwards.
                if (!ServiceUtils.isGoogleServicesEnabled(context) && ServiceUtils.isHarmonyEnabled(context)) {
                    locationHarmony(context, intent);
                }
                LocationResult result = LocationResult.extractResult(intent);
                //Check if exist location
                if (result != null) {
                    int locationDistance;
                    // A stored distance of 0 means unset and falls back to 100 metres.
                    if (PreferenceUtils.getLocationDistance(context) != 0) {
                        locationDistance = PreferenceUtils.getLocationDistance(context);
                    } else {
                        locationDistance = 100;
                    }
                    //Calculate significant change with previous location
                    Location previousLocation = new Location("");
                    previousLocation.setLatitude(PreferenceUtils.getLocationLatitude(context));
                    previousLocation.setLongitude(PreferenceUtils.getLocationLongitude(context));

                    Location currentLocation = result.getLastLocation();

                    // Only moves of at least locationDistance metres are sent, e.g. 120 m with the
                    // 100 m default posts, 80 m does not.
                    if (currentLocation.distanceTo(previousLocation) >= locationDistance) {
                        logger.d("Latitude: " + currentLocation.getLatitude() + " Longitude: " + currentLocation.getLongitude()).writeLog();
                        EventRequest eventRequest = new EventRequest(context);
                        eventRequest.setLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                        Client.postEventLocation(eventRequest);
                        // The stored point moves only with a sent event, so small moves add up to
                        // a significant one.
                        PreferenceUtils.setLocationLatitude(context, (float) currentLocation.getLatitude());
                        PreferenceUtils.setLocationLongitude(context, (float) currentLocation.getLongitude());
                    } else {
                        logger.d("Location change is not significant").writeLog();
                    }
                }
            }
            PreferenceUtils.getLocationEnabled(context);
        }
    }

    /**
     * Same distance check as onReceive, applied to a Huawei location result.
     */
    private void locationHarmony(Context context, Intent intent) {
        com.huawei.hms.location.LocationResult result = com.huawei.hms.location.LocationResult.extractResult(intent);
        Log logger = new Log(TAG, context);
        //Check if exist location
        if (result != null) {
            int locationDistance;
            if (PreferenceUtils.getLocationDistance(context) != 0) {
                locationDistance = PreferenceUtils.getLocationDistance(context);
            } else {
                locationDistance = 100;
            }
            //Calculate significant change with previous location
            Location previousLocation = new Location("");
            previousLocation.setLatitude(PreferenceUtils.getLocationLatitude(context));
            previousLocation.setLongitude(PreferenceUtils.getLocationLongitude(context));

            Location currentLocation = result.getLastLocation();

            if (currentLocation.distanceTo(previousLocation) >= locationDistance) {
                logger.d("Latitude: " + currentLocation.getLatitude() + " Longitude: " + currentLocation.getLongitude()).writeLog();
                EventRequest eventRequest = new EventRequest(context);
                eventRequest.setLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                Client.postEventLocation(eventRequest);
                // Coordinates are stored as float, so the saved point loses precision compared
                // with the double values.
                PreferenceUtils.setLocationLatitude(context, (float) currentLocation.getLatitude());
                PreferenceUtils.setLocationLongitude(context, (float) currentLocation.getLongitude());
            } else {
                logger.d("Location change is not significant").writeLog();
            }
        }
    }
}
