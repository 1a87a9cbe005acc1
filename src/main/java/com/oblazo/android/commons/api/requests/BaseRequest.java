package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base API request.
 */
public class BaseRequest {

    /** Tag for debugging */
    private static final String TAG = "[IND]api.BaseRequest";

    /** App key parameter key */
    protected static final String PARAM_APP_KEY = "appKey";

    /** Device Id parameter key */
    protected static final String PARAM_DEVICE_ID = "deviceId";

    /** Device secure data parameter key */
    protected static final String PARAM_DEVICE_SECURED_DATA = "securedData";

    /** Device secure key parameter key */
    protected static final String PARAM_DEVICE_SECURED_KEY = "securedKey";

    /** Activity clicked parameter key */
    protected static final String PARAM_CLICKED_BUTTON = "clickedButton";

    /** Platform parameter key */
    protected static final String PARAM_PLATFORM = "platform";

    /** Sender IDs parameter key */
    protected static final String PARAM_SENDER_IDS = "sendingIds";

    /** Push Id key */
    protected static final String PARAM_PUSH_ID = "pushId";

    /** Enable key for push opt in */
    protected static final String PARAM_ENABLED = "enabled";

    /** Permission type parameter key */
    protected static final String PARAM_PERMISSION_TYPE = "permissionType";

    /** Network SSID parameter for events */
    protected static final String PARAM_EVENT_NETWORK_SSID = "wifiSSID";
    /** Network connected parameter for events */
    protected static final String PARAM_EVENT_NETWORK_CONNECTED = "wifiConnected";

    /** Event Type parameter for events */
    protected static final String PARAM_EVENT_TYPE = "eventType";

    /** Longitude parameter for SDK events */
    protected static final String PARAM_LONGITUDE = "longitude";

    /** Latitude parameter for SDK events */
    protected static final String PARAM_LATITUDE = "latitude";

    /** Topics parameter key */
    protected static final String PARAM_TOPICS = "topics";

    /** inAppId parameter key */
    protected static final String PARAM_INAPP_ID = "inAppId";

    /** lastVersionId parameter key */
    protected static final String PARAM_INAPP_LAST_VERSION_ID = "lastVersionId";

    /** Activity InApp clicked parameter key */
    protected static final String PARAM_INAPP_CLICKED_BUTTON = "clickedButton";

    /** Event Type InApp parameter key */
    protected static final String PARAM_INAPP_EVENT_TYPE = "eventType";

    /** External Id parameter key */
    protected static final String PARAM_INBOX_EXTERNALID = "externalId";

    /** Inbox date from parameter key */
    protected static final String PARAM_INBOX_DATE_FROM = "dateFrom";

    /** Inbox date to parameter key */
    protected static final String PARAM_INBOX_DATE_TO = "dateTo";

    /** Inbox status parameter key */
    protected static final String PARAM_INBOX_STATUS = "status";

    /** Inbox page parameter key */
    protected static final String PARAM_INBOX_PAGE = "page";

    /** Inbox page size parameter key */
    protected static final String PARAM_INBOX_PAGE_SIZE = "pageSize";

    /** Activity Context */
    protected Context context;

    /** Placeholders of the endpoint path and their replacement values. */
    protected Map<String, String> path = new HashMap<>();

    /** Additional headers. */
    protected Map<String, String> headers = new HashMap<>();

    /** Request Parameters. */
    protected String params;

    /** {@link JSONObject} body of the request. */
    protected JSONObject body;

    protected String packageName;

    /** App key for the request. */
    protected String appKey;

    /**
     * Basic constructor for the BaseRequest
     * @param context Activity context
     */
    protected BaseRequest(Context context){
        this.context = context;
        // A null context throws NullPointerException here, so every request needs a live context.
        this.packageName = context.getPackageName();
        // The app key is read once, when the request is built; later changes in preferences do not
        // affect this request.
        this.appKey = PreferenceUtils.getAppKey(context);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Method to get the body of the request if exists.
     * @return String with the JSONObject body if is not null. Empty String in any other case.
     */
    public String getBody() {
        Log log = new Log(TAG, context);
        try {
            if (body != null) {
                try {
                    // Indented by 4 spaces for readable logs; the server receives this same
                    // pretty-printed form.
                    return body.toString(4);
                } catch (JSONException e) {
                    return body.toString();
                }
            }
        }catch (Exception e){
            // Any failure other than JSONException ends up returning the empty string below.
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
        return "";
    }

    /**
     * Method to get the parameters of the request if exists.
     * @return String with the parameters if is not null. AppKey in any other case.
     */
    public String getParams() {
        // appKey is concatenated without URL encoding, and a null key appears as the text "null".
        // The params string, when set, must already be encoded and must not start with "&". For
        // example, key "k" with params "a=1" gives "?appKey=k&a=1".
        return "?"+ PARAM_APP_KEY+"="+appKey+(params!=null? "&"+params:"");
    }

    /**
     * Method called in the {@link com.oblazo.android.commons.api.BaseClient} to know if the request
     * implementations have extra headers.
     * @return Array of Strings with the headers to be added by the connection, null in any other case.
     */
    public String[] addHeaders() {
        Log log = new Log(TAG, context);
        try {
            if(headers!=null){
                // HashMap iteration order is unspecified, so with several non-null headers, which
                // one gets sent is not fixed.
                for(String key:headers.keySet()){
                    String value = headers.get(key);
                    if (value!=null){
                        return new String[]{key,value};
                    }
                }
            }
        }catch (Exception e){
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
        return null;
    }


    /**
     * Method to get the Path prepared for the request if exists.
     * @param path String with the Endpoint.
     * @return String with the Endpoint and its parameters or the same String in any other case.
     */
    public String getPath(String path) {
        Log log = new Log(TAG, context);
        try {
            if(this.path!=null){
                for(String key : this.path.keySet()){
                    if(this.path.get(key) != null) {
                        // This is plain substring replacement, applied in HashMap order. A
                        // placeholder such as "{id}" inside the endpoint is replaced by its value,
                        // so a value containing another key may be replaced again.
                        path = path.replace(key, this.path.get(key));
                    }
                }
            }
            return path;
        }catch (Exception e){
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
            // On failure the caller gets an empty path, which makes the URL invalid, and
            // BaseClient then reports it as an error.
            return "";
        }
    }

    /**
     * Basic method to get the activity context.
     * @return Activity context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get the AppKey in use.
     * @return String AppKey in use.
     */
    public String getAppKey(){
        return appKey;
    }
}
