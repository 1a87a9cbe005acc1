package com.oblazo.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.hms.aaid.HmsInstanceId;
import com.oblazo.android.Configuration;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.receivers.AlarmReceiver;
import com.oblazo.android.receivers.LocationReceiver;

/**
 * Push token and background services of the SDK.
 */
public class ServiceUtils {

    private static final String TAG = "[IND]ServiceUtils";

    /** Request code of the location permission, answered in Oblazo.onRequestPermissionsResult. */
    public static final int LOCATION_PERMISSION_REQUEST = 50001;

    /**
     * Callback of an asynchronous push token request.
     */
    public interface PushTokenCallback {
        /**
         * pushToken may be null even on success.
         */
        void onSuccess(@Nullable String pushToken);

        void onFail(String message);
    }

    public static boolean isGoogleServicesEnabled(Context context) {
        return isInstalled(context, "com.google.android.gms");
    }

    public static boolean isHarmonyEnabled(Context context) {
        return isInstalled(context, "com.huawei.hwid");
    }

    /**
     * Only checks that the package is present. From Android 11 on, a package not visible to this
     * app reads as not installed.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores the token and sends it to the server with the device.
     */
    public static void registerPushToken(Context context, String token) {
        // Stored before the device request is built. With a null callback, the caller hears
        // nothing of the result.
        PreferenceUtils.setPushToken(context, token);
        Client.putDevice(new DeviceRequest(context), null);
    }

    /**
     * @return the Firebase token of the device, or null
     */
    public static String getPushToken(Context context) {
        return FirebaseUtils.getFirebaseSharedPreferencesToken(context);
    }

    /**
     * Asks HMS for the push token on a worker thread.
     */
    public static void getHMSPushToken(final Context context, final PushTokenCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // HMS getToken blocks, so it runs on its own thread. Both callbacks are
                    // therefore called on that worker thread, not the main thread.
                    String token = HmsInstanceId.getInstance(context).getToken(PreferenceUtils.getSenderId(context), "HCM");
                    callback.onSuccess(token);
                } catch (Exception e) {
                    callback.onFail(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Starts what the server's settings enable: location updates (asking for the permission
     * when the context is an Activity), network events, and the daily log rotation.
     *
     * @param configuration local configuration, may be null
     * @param remote        settings sent by the server
     */
    public static void registerServices(Context context, @Nullable Configuration configuration, Configuration remote) {
        // remote must not be null; its flags decide what starts.
        if (remote.isLocationEnabled()) {
            // With the permission granted, updates start at once. Otherwise only an Activity on
            // API 23+ can ask, and the answer comes back with request code 50001. Any other
            // context starts nothing.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                registerLocationService(context);
            } else if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            }
        }
        if (remote.isNetworkEventsEnabled()) {
            // Starts the network cycle now instead of waiting for a first alarm.
            context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_NETWORK_ALARM));
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on every call,
        // so registering again replaces the rotation alarm rather than adding another.
        PendingIntent rotation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.ACTION_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
        // First rotation one day from now, then about daily. RTC_WAKEUP wakes the device, and
        // inexact lets the system batch it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, rotation);
    }

    /**
     * Requests location updates every locationUpdateMinutes for LocationReceiver, through HMS on
     * devices with Harmony and without Google services, through Google otherwise.
     */
    public static void registerLocationService(Context context) {
        // Minutes to milliseconds, e.g. 15 gives 15 * 60 * 1000 = 900000.
        long interval = PreferenceUtils.getLocationUpdateMinutes(context) * 60 * 1000L;
        // A fixed request code and action, so a repeat call targets the same LocationReceiver
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, LocationReceiver.class).setAction(LocationReceiver.ACTION_LOCATION_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // HMS only when Google services are absent and Harmony is present; a device with both
            // uses Google.
            if (!isGoogleServicesEnabled(context) && isHarmonyEnabled(context)) {
                com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(context)
                        .requestLocationUpdates(com.huawei.hms.location.LocationRequest.create().setInterval(interval), pendingIntent);
            } else {
                com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
                        .requestLocationUpdates(com.google.android.gms.location.LocationRequest.create().setInterval(interval), pendingIntent);
            }
        } catch (SecurityException e) {
            // A permission revoked in the meantime is logged, not thrown.
            new Log(TAG, context).e(e.getLocalizedMessage()).writeLog();
        }
    }
}
