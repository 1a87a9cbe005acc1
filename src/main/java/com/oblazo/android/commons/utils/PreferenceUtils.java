/*
 * Stores the library's settings as key-value pairs in one private SharedPreferences file named by
 * PREFS_NAME, through typed static getters and setters. Every public accessor routes to one of the
 * generic get or set helpers with its own key constant, so the key strings are the stored format.
 * Getters fall back to false, 0, 0.0f or null when the context is null or the key was never
 * written. Most setters commit synchronously and return whether the write succeeded, while the
 * device id and push token are written asynchronously. The debug flag kept here decides how
 * verbose new Log instances are.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LayoutBasic;

public class PreferenceUtils {

    //region Variables
    private static SharedPreferences prefs = null;
    //endregion

    //region Constant
    private static final String PREFS_NAME = "com.oblazo.prefs";

    /**
     * Each key is PREFS_NAME plus a suffix, such as com.oblazo.prefs.apiURL; changing a suffix
     * leaves values stored under the old key unreadable, and the getter then returns its default.
     */
    private static final String PREFS_API_URL = PREFS_NAME+".apiURL";
    private static final String PREFS_APP_KEY = PREFS_NAME+".appKey";
    private static final String PREFS_DEVICE_ID = PREFS_NAME+".deviceId";
    private static final String PREFS_PUSH_TOKEN = PREFS_NAME+".pushToken";

    private static final String PREFS_DEFAULT_ACTIVITY = PREFS_NAME+".defaultActivity";
    private static final String PREFS_SERVICE_SYNC_TIME = PREFS_NAME+".serviceSyncTime";

    private static final String PREFS_MAINTENANCE_START = PREFS_NAME+".maintenanceStart";
    private static final String PREFS_MAINTENANCE_END = PREFS_NAME+".maintenanceEnd";
    private static final String PREFS_API_ENABLED = PREFS_NAME+".apiEnabled";

    private static final String PREFS_PRODUCT_NAME = PREFS_NAME+".productName";
    private static final String PREFS_PRODUCT_VERSION = PREFS_NAME+".productVersion";

    //Location
    private static final String PREFS_LOCATION_ENABLED = PREFS_NAME+".locationEnabled";
    private static final String PREFS_LOCATION_ACCURACY = PREFS_NAME+".locationAccuracy";
    private static final String PREFS_LOCATION_DISTANCE = PREFS_NAME+".locationDistance";
    private static final String PREFS_LOCATION_UPDATE_MINUTES = PREFS_NAME+".locationUpdateMinutes";
    /**
     * Latitude and longitude are floats, which keep about seven significant digits, so 40.4167754
     * reads back accurate only to about five decimal places.
     */
    private static final String PREFS_LOCATION_LATITUDE = PREFS_NAME+".locationLatitude";
    private static final String PREFS_LOCATION_LONGITUDE = PREFS_NAME+".locationLongitude";

    //Debug
    private static final String PREFS_DEBUG = PREFS_NAME+".debug";

    //Push
    private static final String PREFS_PUSH_PERMISSION_ENABLED = PREFS_NAME+".pushPermissionEnabled";
    private static final String PREFS_LOCATION_PERMISSION_ENABLED = PREFS_NAME+".locationPermissionEnabled";

    private static final String PREFS_INAPP_API_URL = PREFS_NAME+".InAppApiURL";
    private static final String PREFS_INBOX_API_URL = PREFS_NAME+".InboxAPpiURL";

    private static final String PREFS_SENDER_ID = PREFS_NAME+".senderId";
    private static final String PREFS_EXTERNAL_ID = PREFS_NAME+".externalId";
    private static final String PREFS_AUTH_TOKEN = PREFS_NAME+".authToken";

    private static final String PREFS_INBOX_AUTH_MODE = PREFS_NAME+".inboxAuthMode";

    //Network
    private static final String PREFS_NETWORK_EVENTS_ENABLED = PREFS_NAME+".networkEventsEnabled";
    private static final String PREFS_NETWORK_SSID = PREFS_NAME+".networkSSID";
    private static final String PREFS_NETWORK_UPDATE_MINUTES = PREFS_NAME+".networkUpdateMinutes";

    //Inapp
    private static final String PREFS_INAPP_ENABLED = PREFS_NAME+".inAppEnabled";
    private static final String PREFS_WIFI_FILTER_ENABLED = PREFS_NAME+".wifiFilterEnabled";
    private static final String PREFS_SECURED_DATA_ENABLED = PREFS_NAME+".privateSecuredData";
    private static final String PREFS_HARMONY_ENABLED = PREFS_NAME+".harmonyEnabled";
    private static final String PREFS_SECURE_SENDING_APP_PUBLICKEY = PREFS_NAME+".secureSendingAppPublicKey";
    private static final String PREFS_LAYOUT_CUSTOM = PREFS_NAME+".layoutCustom";

    private static final String PREFS_EXECUTOR_TYPE = PREFS_NAME+".executorType";

    private static final String PREFS_PRIVATE_KEY = PREFS_NAME+".privateKey";
    private static final String PREFS_PUBLIC_KEY = PREFS_NAME+".publicKey";

    //endregion

    //region Private methods

    private static SharedPreferences getPreferences(Context context){
        // Returns null for a null context, and every helper checks for that before touching the
        // store; MODE_PRIVATE limits the file to the calling app.
        SharedPreferences result = null;
        if (context != null) {
            result = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return result;
    }

    private static SharedPreferences.Editor getEditor(Context context){
        // Gives a fresh editor per call, so nothing is saved until the caller commits or applies
        // it; the result is null when the context is null.
        SharedPreferences.Editor result = null;
        prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.edit();
        }
        return result;
    }

    //endregion

    //region Generic methods
    private static boolean getBoolean(Context context, String key){
        // A missing key and a null context both give false, so callers can't tell an unset flag
        // from a stored false.
        boolean result = false;
        prefs=getPreferences(context);
        if (prefs!=null){
            result=prefs.getBoolean(key, false);
        }
        return result;
    }

    private static boolean setBoolean(Context context, String key, boolean value){
        boolean result=false;
        SharedPreferences.Editor editor=getEditor(context);
        if (editor!=null){
            editor.putBoolean(key, value);
            // commit writes on the calling thread and returns its success, which the public
            // setters pass on; a null context returns false without writing.
            result=editor.commit();
        }
        return result;
    }

    private static float getFloat(Context context, String key){
        // Like the other getters, 0.0f stands for both a missing key and a stored zero.
        float result = 0.0f;
        prefs=getPreferences(context);
        if (prefs!=null){
            result=prefs.getFloat(key, 0.0f);
        }
        return result;
    }

    private static boolean setFloat(Context context, String key, float value){
        boolean result=false;
        SharedPreferences.Editor editor=getEditor(context);
        if (editor!=null){
            editor.putFloat(key, value);
            result=editor.commit();
        }
        return result;
    }

    private static int getInt(Context context, String key){
        // 0 stands for both a missing key and a stored zero; getApiEnabled, getLayoutBasic and
        // getExecutorType each depend on that default.
        int result = 0;
        prefs=getPreferences(context);
        if (prefs!=null){
            result=prefs.getInt(key, 0);
        }
        return result;
    }

    private static boolean setInt(Context context, String key, int value){
        boolean result=false;
        SharedPreferences.Editor editor=getEditor(context);
        if (editor!=null){
            editor.putInt(key, value);
            result=editor.commit();
        }
        return result;
    }

    private static long getLong(Context context, String key){
        // No public accessor in this class reads or writes a long; getLong and setLong follow the
        // same default-zero and commit pattern as the others.
        long result = 0;
        prefs=getPreferences(context);
        if (prefs!=null){
            result=prefs.getLong(key, 0);
        }
        return result;
    }

    private static boolean setLong(Context context, String key, long value){
        boolean result=false;
        SharedPreferences.Editor editor=getEditor(context);
        if (editor!=null){
            editor.putLong(key, value);
            result=editor.commit();
        }
        return result;
    }

    private static String getString(Context context, String key){
        // null means the key is missing or the context is null.
        String result = null;
        prefs=getPreferences(context);
        if (prefs!=null){
            result=prefs.getString(key, null);
        }
        return result;
    }

    private static boolean setString(Context context, String key, String value){
        boolean result=false;
        SharedPreferences.Editor editor=getEditor(context);
        if (editor!=null){
            // Passing a null value removes the key, so a later getString returns null again.
            editor.putString(key, value);
            result=editor.commit();
        }
        return result;
    }

    //endregion

    //region Setter and Getters
    public static String getApiURL(Context context){
        return getString(context, PREFS_API_URL);
    }

    /**
     * Returns the commit result: false when the context is null or the write fails.
     */
    public static boolean setApiURL(Context context, String value){
        return setString(context, PREFS_API_URL, value);
    }

    public static String getAppKey(Context context){
        return getString(context, PREFS_APP_KEY);
    }

    public static boolean setAppKey(Context context, String value){
        return setString(context, PREFS_APP_KEY, value);
    }

    public static String getSenderId(Context context){
        return getString(context, PREFS_SENDER_ID);
    }

    public static boolean setSenderId(Context context, String value){
        return setString(context, PREFS_SENDER_ID, value);
    }

    public static String getDeviceId(Context context){
        return getString(context, PREFS_DEVICE_ID);
    }

    public static void setDeviceId(Context context, String value){
        // Unlike most setters this uses apply, which updates memory at once and writes to disk in
        // the background, so there is no success result and a null context is silently ignored.
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(PREFS_DEVICE_ID, value).apply();
        }
    }

    public static String getPushToken(Context context){
        return getString(context, PREFS_PUSH_TOKEN);
    }

    public static void setPushToken(Context context, String value){
        // Same asynchronous apply as setDeviceId, with no result returned.
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(PREFS_PUSH_TOKEN, value).apply();
        }
    }

    public static String getProductName(Context context){
        return getString(context, PREFS_PRODUCT_NAME);
    }

    public static boolean setProductName(Context context, String value){
        return setString(context, PREFS_PRODUCT_NAME, value);
    }

    public static String getProductVersion(Context context){
        return getString(context, PREFS_PRODUCT_VERSION);
    }

    public static boolean setProductVersion(Context context, String value){
        return setString(context, PREFS_PRODUCT_VERSION, value);
    }

    public static String getDefaultActivity(Context context){
        return getString(context, PREFS_DEFAULT_ACTIVITY);
    }

    public static boolean setDefaultActivity(Context context, String value){
        return setString(context, PREFS_DEFAULT_ACTIVITY, value);
    }

    public static int getServiceSyncTime(Context context){
        return getInt(context, PREFS_SERVICE_SYNC_TIME);
    }

    public static boolean setServiceSyncTime(Context context, int value){
        return setInt(context, PREFS_SERVICE_SYNC_TIME, value);
    }

    /**
     * Maintenance start and end are stored and returned as raw strings; nothing here parses or
     * orders them.
     */
    public static String getMaintenanceStart(Context context){
        return getString(context, PREFS_MAINTENANCE_START);
    }

    public static boolean setMaintenanceStart(Context context, String value){
        return setString(context, PREFS_MAINTENANCE_START, value);
    }

    public static String getMaintenanceEnd(Context context){
        return getString(context, PREFS_MAINTENANCE_END);
    }

    public static boolean setMaintenanceEnd(Context context, String value){
        return setString(context, PREFS_MAINTENANCE_END, value);
    }

    public static boolean getApiEnabled(Context context){
        // Only a stored -1 reads as disabled; any other value, including the 0 returned when the
        // key is unset or the context is null, reads as enabled. So setApiEnabled(ctx, -1) gives
        // false, and setApiEnabled(ctx, 0) gives true.
        return getInt(context, PREFS_API_ENABLED) != -1;
    }

    public static boolean setApiEnabled(Context context, int value){
        // Takes the raw int rather than a boolean; pass -1 to disable.
        return setInt(context, PREFS_API_ENABLED, value);
    }

    public static boolean getLocationEnabled(Context context){
        return getBoolean(context, PREFS_LOCATION_ENABLED);
    }

    public static boolean setLocationEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_LOCATION_ENABLED, value);
    }

    public static int getLocationAccuracy(Context context){
        return getInt(context, PREFS_LOCATION_ACCURACY);
    }

    public static boolean setLocationAccuracy(Context context, int value){
        return setInt(context, PREFS_LOCATION_ACCURACY, value);
    }

    public static int getLocationDistance(Context context){
        return getInt(context, PREFS_LOCATION_DISTANCE);
    }

    public static boolean setLocationDistance(Context context, int value){
        return setInt(context, PREFS_LOCATION_DISTANCE, value);
    }

    public static int getLocationUpdateMinutes(Context context){
        return getInt(context, PREFS_LOCATION_UPDATE_MINUTES);
    }

    public static boolean setLocationUpdateMinutes(Context context, int value){
        return setInt(context, PREFS_LOCATION_UPDATE_MINUTES, value);
    }

    public static float getLocationLatitude(Context context){
        return getFloat(context, PREFS_LOCATION_LATITUDE);
    }

    public static boolean setLocationLatitude(Context context, float value){
        return setFloat(context, PREFS_LOCATION_LATITUDE, value);
    }

    public static float getLocationLongitude(Context context){
        return getFloat(context, PREFS_LOCATION_LONGITUDE);
    }

    public static boolean setLocationLongitude(Context context, float value){
        return setFloat(context, PREFS_LOCATION_LONGITUDE, value);
    }

    public static boolean setLogDebug(Context context, boolean value){
        return setBoolean(context, PREFS_DEBUG, value);
    }

    /**
     * Read by each Log constructor; false, the default when never set, makes new Log instances
     * built with a DEBUG, INFO or WARNING level keep only WARNING and ERROR messages.
     */
    public static boolean getLogDebug(Context context){
        return getBoolean(context, PREFS_DEBUG);
    }

    public static boolean getPushEnabled(Context context){
        return getBoolean(context, PREFS_PUSH_PERMISSION_ENABLED);
    }

    public static boolean setPushEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_PUSH_PERMISSION_ENABLED, value);
    }

    public static boolean getLocationPermissionEnabled(Context context){
        return getBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED);
    }

    public static boolean setLocationPermissionEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED, value);
    }

    public static boolean setInAppApiURL(Context context, String value){
        return setString(context, PREFS_INAPP_API_URL, value);
    }

    public static String getInAppApiURL(Context context){
        return getString(context, PREFS_INAPP_API_URL);
    }

    public static boolean setInBoxApiURL(Context context, String value){
        return setString(context, PREFS_INBOX_API_URL, value);
    }

    public static String getInBoxApiURL(Context context){
        return getString(context, PREFS_INBOX_API_URL);
    }

    public static String getExternalId(Context context){
        return getString(context, PREFS_EXTERNAL_ID);
    }

    public static boolean setExternalId(Context context, String value){
        return setString(context, PREFS_EXTERNAL_ID, value);
    }

    public static String getAuthToken(Context context){
        return getString(context, PREFS_AUTH_TOKEN);
    }

    public static boolean setAuthToken(Context context, String value){
        return setString(context, PREFS_AUTH_TOKEN, value);
    }

    public static boolean getNetworkEventsEnabled(Context context){
        return getBoolean(context, PREFS_NETWORK_EVENTS_ENABLED);
    }

    public static boolean setNetworkEventsEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_NETWORK_EVENTS_ENABLED, value);
    }

    public static int getNetworkUpdateMinutes(Context context){
        return getInt(context, PREFS_NETWORK_UPDATE_MINUTES);
    }

    public static boolean setNetworkUpdateMinutes(Context context, int value){
        return setInt(context, PREFS_NETWORK_UPDATE_MINUTES, value);
    }

    public static String getNetworkSSID(Context context){
        return getString(context, PREFS_NETWORK_SSID);
    }

    public static boolean setNetworkSSID(Context context, String value){
        return setString(context, PREFS_NETWORK_SSID, value);
    }

    public static String getInboxAuthMode(Context context){
        return getString(context, PREFS_INBOX_AUTH_MODE);
    }

    public static boolean setInboxAuthMode(Context context, String value){
        return setString(context, PREFS_INBOX_AUTH_MODE, value);
    }

    public static boolean getInappEnabled(Context context){
        return getBoolean(context, PREFS_INAPP_ENABLED);
    }

    public static boolean setInappEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_INAPP_ENABLED, value);
    }

    public static boolean getWifiFilterEnabled(Context context){
        return getBoolean(context, PREFS_WIFI_FILTER_ENABLED);
    }

    public static boolean setWifiFilterEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_WIFI_FILTER_ENABLED, value);
    }

    public static boolean getHarmonyEnabled(Context context){
        return getBoolean(context, PREFS_HARMONY_ENABLED);
    }

    public static boolean setHarmonyEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_HARMONY_ENABLED, value);
    }

    public static boolean getSecuredDataEnabled(Context context){
        return getBoolean(context, PREFS_SECURED_DATA_ENABLED);
    }

    public static boolean setSecuredDataEnabled(Context context, boolean value){
        return setBoolean(context, PREFS_SECURED_DATA_ENABLED, value);
    }

    public static String getSecureSendingAppPublicKey(Context context){
        return getString(context, PREFS_SECURE_SENDING_APP_PUBLICKEY);
    }

    public static boolean setSecureSendingAppPublicKey(Context context, String value){
        return setString(context, PREFS_SECURE_SENDING_APP_PUBLICKEY, value);
    }

    public static LayoutBasic getLayoutBasic(Context context) {
        LayoutBasic layoutCustom;
        // Only a stored number equal to custom's value yields custom; every other number yields
        // basic_native.
        int layoutCustomValue = getInt(context, PREFS_LAYOUT_CUSTOM);
        if (layoutCustomValue == LayoutBasic.custom.getValue()) {
            layoutCustom = LayoutBasic.custom;
        } else {
            layoutCustom = LayoutBasic.basic_native;
        }
        return layoutCustom;
    }

    public static boolean setLayoutBasic(Context context, LayoutBasic layoutBasic) {
        // Stores the enum's getValue number, which getLayoutBasic compares against custom's value.
        return setInt(context, PREFS_LAYOUT_CUSTOM, layoutBasic.getValue());
    }

    public static ExecutorType getExecutorType(Context context) {
        ExecutorType executorType;
        int executorTypeValue = getInt(context, PREFS_EXECUTOR_TYPE);
        // Stored numbers 1 to 5 map to THREAD, ASYNC_RUNNABLE, ASYNC_BACKGROUND, ASYNC_EXECUTOR
        // and EXECUTOR_RUNNABLE in that order. Any other value, including the 0 of an unset key,
        // gives EXECUTOR_THREAD; so 3 gives ASYNC_BACKGROUND and 9 gives EXECUTOR_THREAD.
        switch(executorTypeValue) {
            case 1:
                executorType = ExecutorType.THREAD;
                break;
            case 2:
                executorType = ExecutorType.ASYNC_RUNNABLE;
                break;
            case 3:
                executorType = ExecutorType.ASYNC_BACKGROUND;
                break;
            case 4:
                executorType = ExecutorType.ASYNC_EXECUTOR;
                break;
            case 5:
                executorType = ExecutorType.EXECUTOR_RUNNABLE;
                break;
            default:
                executorType = ExecutorType.EXECUTOR_THREAD;
        }
        return executorType;
    }

    public static boolean setExecutorType(Context context, ExecutorType executorType) {
        // Stores the enum's getValue number, so a round trip returns the same constant only when
        // that number matches the cases getExecutorType switches on.
        return setInt(context, PREFS_EXECUTOR_TYPE, executorType.getValue());
    }

    public static String getPrivateKey(Context context){
        return getString(context, PREFS_PRIVATE_KEY);
    }

    public static boolean setPrivateKey(Context context, String value){
        return setString(context, PREFS_PRIVATE_KEY, value);
    }

    public static String getPublicKey(Context context){
        return getString(context, PREFS_PUBLIC_KEY);
    }

    public static boolean setPublicKey(Context context, String value){
        return setString(context, PREFS_PUBLIC_KEY, value);
    }
    //endregion
}
