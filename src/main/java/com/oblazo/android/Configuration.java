package com.oblazo.android;

import android.content.Context;

import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONObject;

/**
 * Settings of the SDK: the local ones given by the app through the {@link Builder}, and the
 * remote ones sent by the server in application/all.
 */
public class Configuration {

    //Local settings
    private String appKey;
    private String senderId;
    private String defaultActivity;
    private String apiUrl;
    private String inAppApiUrl;
    private String inboxApiUrl;
    private String productName;
    private String productVersion;
    private boolean logDebug;
    /**
     * Defaults to basic_native, so a builder that never calls setLayoutBasic still stores a
     * layout.
     */
    private LayoutBasic layoutBasic = LayoutBasic.basic_native;

    //Remote settings
    private boolean platformEnabled;
    private boolean locationEnabled;
    private int locationDistance;
    private int locationUpdateMinutes;
    private boolean networkEventsEnabled;
    private int networkUpdateMinutes;
    private boolean wifiFilterEnabled;
    private boolean securedDataEnabled;
    private String secureSendingAppPublicKey;
    private String inboxAuthMode;

    /**
     * Private, so local settings are only built through the Builder; remote ones come from the
     * JSON constructor.
     */
    private Configuration() {
    }

    /**
     * Reads the settings sent by the server; a missing key gives false, 0 or null.
     *
     * @param json body of application/all
     */
    public Configuration(JSONObject json) {
        platformEnabled = json.optBoolean("platformEnabled");
        locationEnabled = json.optBoolean("locationEnabled");
        locationDistance = json.optInt("locationDistance");
        locationUpdateMinutes = json.optInt("locationUpdateMinutes");
        networkEventsEnabled = json.optBoolean("networkEventsEnabled");
        networkUpdateMinutes = json.optInt("networkUpdateMinutes");
        wifiFilterEnabled = json.optBoolean("wifiFilterEnabled");
        securedDataEnabled = json.optBoolean("securedDataEnabled");
        // The null fallback keeps a missing key null instead of turning it into text.
        secureSendingAppPublicKey = json.optString("secureSendingAppPublicKey", null);
        inboxAuthMode = json.optString("inboxAuthMode", null);
    }

    /**
     * Saves the local settings in the preferences.
     *
     * @param context Context
     */
    public void updateConfiguration(Context context) {
        // Saves only the local half; the server's settings need the overload with true.
        updateConfiguration(context, false);
    }

    /**
     * Saves the settings in the preferences.
     *
     * @param context Context
     * @param remote  true for the settings sent by the server, false for the local ones
     */
    public void updateConfiguration(Context context, boolean remote) {
        // Each branch writes only its own half, so saving one set leaves the stored values of the
        // other as they were.
        if (remote) {
            PreferenceUtils.setLocationEnabled(context, locationEnabled);
            PreferenceUtils.setLocationDistance(context, locationDistance);
            PreferenceUtils.setLocationUpdateMinutes(context, locationUpdateMinutes);
            PreferenceUtils.setNetworkEventsEnabled(context, networkEventsEnabled);
            PreferenceUtils.setNetworkUpdateMinutes(context, networkUpdateMinutes);
            PreferenceUtils.setWifiFilterEnabled(context, wifiFilterEnabled);
            PreferenceUtils.setSecuredDataEnabled(context, securedDataEnabled);
            PreferenceUtils.setSecureSendingAppPublicKey(context, secureSendingAppPublicKey);
            PreferenceUtils.setInboxAuthMode(context, inboxAuthMode);
        } else {
            PreferenceUtils.setAppKey(context, appKey);
            PreferenceUtils.setSenderId(context, senderId);
            // A null default activity keeps whatever was stored before. The other local values are
            // passed on as they are, null included.
            if (defaultActivity != null) {
                PreferenceUtils.setDefaultActivity(context, defaultActivity);
            }
            PreferenceUtils.setApiURL(context, apiUrl);
            PreferenceUtils.setInAppApiURL(context, inAppApiUrl);
            PreferenceUtils.setInBoxApiURL(context, inboxApiUrl);
            PreferenceUtils.setProductName(context, productName);
            PreferenceUtils.setProductVersion(context, productVersion);
            PreferenceUtils.setLogDebug(context, logDebug);
            PreferenceUtils.setLayoutBasic(context, layoutBasic);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getDefaultActivity() {
        return defaultActivity;
    }

    /**
     * The only way to change a local value outside the Builder.
     */
    public void setDefaultActivity(String defaultActivity) {
        this.defaultActivity = defaultActivity;
    }

    public boolean isPlatformEnabled() {
        return platformEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isNetworkEventsEnabled() {
        return networkEventsEnabled;
    }

    /**
     * Builder of the local settings.
     */
    public static class Builder {

        /**
         * build() returns this same instance every time, so a setter called after build() changes
         * a Configuration already handed out.
         */
        private final Configuration configuration = new Configuration();

        /**
         * @param appKey   appKey of the dashboard
         * @param senderId senderId obtained from google or huawei
         */
        public Builder(String appKey, String senderId) {
            configuration.appKey = appKey;
            configuration.senderId = senderId;
        }

        public Builder setApiUrl(String apiUrl) {
            configuration.apiUrl = apiUrl;
            return this;
        }

        public Builder setInAppApiUrl(String inAppApiUrl) {
            configuration.inAppApiUrl = inAppApiUrl;
            return this;
        }

        public Builder setInboxApiUrl(String inboxApiUrl) {
            configuration.inboxApiUrl = inboxApiUrl;
            return this;
        }

        public Builder setProductName(String productName) {
            configuration.productName = productName;
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            configuration.productVersion = productVersion;
            return this;
        }

        public Builder setLogDebug(boolean logDebug) {
            configuration.logDebug = logDebug;
            return this;
        }

        public Builder setLayoutBasic(LayoutBasic layoutBasic) {
            configuration.layoutBasic = layoutBasic;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
