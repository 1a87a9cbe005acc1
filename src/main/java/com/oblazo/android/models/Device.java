package com.oblazo.android.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.DeviceUtils;
import com.oblazo.android.utils.ServiceUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Device.
 */
public class Device implements Serializable {

    private final static String TAG = "[IND]Device";

    //json params
    private final static String JSON_DEVICE_ID = "deviceId";
    private final static String JSON_PUSH_TOKEN = "pushToken";
    private final static String JSON_VERSION = "version";
    private final static String JSON_ENABLED = "enabled";
    private final static String JSON_PLATFORM = "platform";
    private final static String JSON_PRODUCT_NAME = "productName";
    private final static String JSON_PRODUCT_VERSION = "productVersion";
    private final static String JSON_OS_NAME = "osName";
    private final static String JSON_OS_VERSION = "osVersion";
    private final static String JSON_DEVICE_BRAND = "deviceBrand";
    private final static String JSON_DEVICE_MODEL = "deviceModel";
    private final static String JSON_OPERATOR = "operator";
    private final static String JSON_DEVICE_TYPE = "deviceType";
    private final static String JSON_LOCALE = "locale";
    private final static String JSON_TIME_ZONE = "timeZone";
    private final static String JSON_TIME_OFFSET = "timeOffset";
    private final static String JSON_EXTERNAL_APPS = "externalApps";
    private final static String JSON_EXTERNAL_CODE = "externalCode";
    private final static String JSON_APP_VERSION = "appVersion";

    private Log log = null;

    private String deviceId;
    private String pushToken;
    private String version;
    private String platform;
    private String productName;
    private String productVersion;
    private String osName;
    private String osVersion;
    private String deviceBrand;
    private String deviceModel;
    private String operator;
    private String deviceType;
    private String locale;
    private String timeZone;
    private String externalCode;
    private String persistentCode;
    private boolean enabled;
    private int timeOffset;
    private ExternalApp[] externalApps;
    private String appVersion;

    /**
     * Instantiates a new Device.
     *
     * @param context the context
     */
    public Device(Context context) {
        deviceId = PreferenceUtils.getDeviceId(context);
        pushToken = PreferenceUtils.getPushToken(context);
        // Harmony is chosen only when Google services are off and Harmony is on. Otherwise the
        // platform is android, and the preference is rewritten either way.
        if (!ServiceUtils.isGoogleServicesEnabled(context) && ServiceUtils.isHarmonyEnabled(context)) {
            PreferenceUtils.setHarmonyEnabled(context, true);
            platform = "harmony";
        } else {
            PreferenceUtils.setHarmonyEnabled(context, false);
            platform = "android";
        }
        version = "4.9.8";
        productName = PreferenceUtils.getProductName(context);
        productVersion = PreferenceUtils.getProductVersion(context);
        osName = "Android";

        osVersion = Build.VERSION.RELEASE;
        // Example: release "11" with SDK 30 gives "11 (SDK:30)".
        osVersion += " (SDK:" + Build.VERSION.SDK_INT + ")";
        deviceBrand = Build.BRAND.toUpperCase();
        deviceModel = Build.MODEL.toUpperCase();
        // Operator stays null without READ_PHONE_STATE, and toJson then leaves it out.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                operator = manager.getNetworkOperatorName();
            }
        }
        if (DeviceUtils.isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "mobile";
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        externalCode = PreferenceUtils.getExternalId(context);
        if (Locale.getDefault() != null) {
            locale = Locale.getDefault().toString();
        }
        if (TimeZone.getDefault() != null) {
            timeZone = TimeZone.getDefault().getID();
            // getOffset gives milliseconds including daylight saving at this instant; dividing by
            // 60000 gives minutes. For example, 3600000 ms becomes 60.
            timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        }
    }

    /**
     * Instantiates a new Device.
     *
     * @param context the context
     * @param jsonObj the json obj
     */
    public Device(Context context, JSONObject jsonObj) {
        // Local device values come first; the JSON then replaces only the id, enabled flag and
        // external apps it contains.
        this(context);
        try {
            if (jsonObj.has(JSON_DEVICE_ID)) {
                deviceId = getDeviceIdFromJson(jsonObj);
            }
            if (jsonObj.has(JSON_ENABLED)) {
                enabled = jsonObj.getBoolean(JSON_ENABLED);
            }
            if (jsonObj.has(JSON_EXTERNAL_APPS)) {
                // Keeps only the listed apps that are installed on this device; see
                // ExternalApp.createArray.
                externalApps = ExternalApp.createArray(context, jsonObj.getJSONArray(JSON_EXTERNAL_APPS));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is enabled boolean.
     *
     * @return the boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Sets push token.
     *
     * @param token the token
     */
    public void setPushToken(String token) {
        pushToken = token;
    }

    /**
     * Gets push token.
     *
     * @return the push token
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * Gets platform.
     *
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets product name.
     *
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Gets product version.
     *
     * @return the product version
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Gets os name.
     *
     * @return the os name
     */
    public String getOsName() {
        return osName;
    }

    /**
     * Gets os version.
     *
     * @return the os version
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Gets device brand.
     *
     * @return the device brand
     */
    public String getDeviceBrand() {
        return deviceBrand;
    }

    /**
     * Gets device model.
     *
     * @return the device model
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Gets operator.
     *
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Gets app version.
     *
     * @return the app version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Sets external code.
     *
     * @param key the key
     * @param id  the id
     */
    public void setExternalCode(String key, String id) {
        // Replaces any external id loaded from preferences with an HMAC-SHA256 of id under key,
        // computed by DeviceUtils.
        externalCode = DeviceUtils.hMac("HmacSHA256", key, id);
    }

    /**
     * Gets external code.
     *
     * @return the external code
     */
    public String getExternalCode() {
        return externalCode;
    }

    /**
     * Gets locale.
     *
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Gets time zone.
     *
     * @return the time zone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Gets time offset.
     *
     * @return the time offset
     */
    public int getTimeOffset() {
        return timeOffset;
    }

    /**
     * Gets external apps.
     *
     * @return the external apps
     */
    public ExternalApp[] getExternalApps() {
        return externalApps;
    }

    /**
     * Gets device id from json.
     *
     * @param jsonObject the json object
     * @return the device id from json
     */
    public static String getDeviceIdFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(JSON_DEVICE_ID)) {
            return jsonObject.getString(JSON_DEVICE_ID);
        }
        return null;
    }

    /**
     * Gets device object as json.
     *
     * @return the json object of device
     */
    public JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();

        // Null optional fields are skipped rather than written as JSON null.
        if (pushToken != null) {
            device.put(JSON_PUSH_TOKEN, pushToken);
        }
        device.put(JSON_PLATFORM, platform);
        device.put(JSON_VERSION, version);
        device.put(JSON_PRODUCT_NAME, productName);
        device.put(JSON_PRODUCT_VERSION, productVersion);
        device.put(JSON_OS_NAME, osName);
        device.put(JSON_OS_VERSION, osVersion);
        device.put(JSON_DEVICE_BRAND, deviceBrand);
        device.put(JSON_DEVICE_MODEL, deviceModel);
        if (operator != null) {
            device.put(JSON_OPERATOR, operator);
        }
        device.put(JSON_DEVICE_TYPE, deviceType);
        if (appVersion != null) {
            device.put(JSON_APP_VERSION, appVersion);
        }
        device.put(JSON_LOCALE, locale);
        device.put(JSON_TIME_ZONE, timeZone);
        device.put(JSON_TIME_OFFSET, timeOffset);
        // Only the numeric ids are sent, and an empty array leaves the key out.
        if (externalApps != null && externalApps.length > 0) {
            JSONArray externalApp = new JSONArray();
            for (ExternalApp item : externalApps) {
                externalApp.put(item.getId());
            }
            device.put(JSON_EXTERNAL_APPS, externalApp);
        }
        if (externalCode != null) {
            device.put(JSON_EXTERNAL_CODE, externalCode);
        }

        return device;
    }
}
