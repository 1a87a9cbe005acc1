package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.models.Device;
import com.oblazo.android.utils.FirebaseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends BaseRequest {
    private static final String TAG = "[IND]DeviceRequest";
    Device device;
    private String[] topics;
    /**
     * -1 means no status was given, and then putDeviceRequest leaves "enabled" out of the body.
     */
    private int status = -1;

    public DeviceRequest(Context context) {
        super(context);
        device = new Device(context);
    }

    public DeviceRequest(Context context, int deviceStatus) {
        this(context);
        this.status = deviceStatus;
    }

    /**
     * This constructor skips the one that sets status, so status stays -1.
     */
    public DeviceRequest(Context context, JSONObject credentialsJson) {
        super(context);
        device = new Device(context, credentialsJson);
    }

    /**
     * Petición post de device
     */
    public DeviceRequest postDeviceRequest() {
        // The POST body is always sent without a push token.
        device.setPushToken(null);
        body = createDeviceJson();
        return this;
    }

    /**
     * Petición put de device
     */
    public BaseRequest putDeviceRequest() {
        Log log = new Log(TAG, context);
        params = createQueryString();
        String firebaseToken = FirebaseUtils.getFirebaseSharedPreferencesToken(context);
        // Only a non-empty Firebase token that differs from the current one is taken; it updates
        // both the device and the stored preference so later requests agree.
        if (firebaseToken != null && !firebaseToken.equals("") && !firebaseToken.equals(device.getPushToken())) {
            log.w("token updated with FirebaseToken").writeLog();
            device.setPushToken(firebaseToken);
            PreferenceUtils.setPushToken(context, firebaseToken);
        }
        // The body is built after the token swap so it carries the new token.
        body = createDeviceJson();

        if (status != -1) {
            try {
                // Status 1 sends enabled true; every other value except -1 sends false.
                body.put("enabled", (status == 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Secured fields are added only when secured data is enabled and a public key is stored. A
        // JSON failure on the first put leaves both fields out, but a failure on the second leaves
        // securedKey without securedData.
        if (PreferenceUtils.getSecuredDataEnabled(context)) {
            ArrayList<String> queryStringSecuredData = createQuerySecuredData();
            if (queryStringSecuredData != null) {
                try {
                    // The list is read by position: index 0 is the key, index 1 the encrypted
                    // data.
                    body.put("securedKey", queryStringSecuredData.get(0));
                    body.put("securedData", queryStringSecuredData.get(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return this;
    }

    /**
     * Petición get de device
     */
    public BaseRequest getDeviceRequest() {
        params = createQueryString();
        body = createDeviceJson();
        return this;
    }

    /**
     * Petición post de topic
     */
    public BaseRequest postDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    /**
     * Petición get de topic
     */
    public BaseRequest getDeviceTopics() {
        params = createQueryString();
        return this;
    }

    /**
     * Petición delete de topic
     */
    public BaseRequest deleteDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    /**
     * Crea el QueryString con el deviceId
     *
     * @return String deviceId=1234
     */
    private String createQueryString() {
        StringBuilder sb = new StringBuilder();
        sb.append("deviceId=").append(device.getDeviceId());
        return sb.toString();
    }

    /**
     * Crea el queryString de la device en Json
     *
     * @return JSONObject
     */
    private JSONObject createDeviceJson() {
        JSONObject obj = new JSONObject();
        try {
            // If toJson fails, an empty object is sent instead of failing the request.
            obj = device.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Crea la clave y los datos cifrados de la device
     *
     * @return ArrayList con securedKey y securedData, o null si no hay clave pública
     */
    private ArrayList<String> createQuerySecuredData() {
        if (PreferenceUtils.getSecureSendingAppPublicKey(context) != null) {
            return new SecretDataUtils().getDeviceSecuredKeys(new SecretDataUtils().getKeyPair(context), PreferenceUtils.getSecureSendingAppPublicKey(context));
        } else {
            return null;
        }
    }

    /**
     * Crea el queryString de la topics en Json
     *
     * @return JSONObject
     */
    private JSONObject createTopicsJson() {
        JSONObject topicObj = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            // topics must be set first; if null this loop throws a NullPointerException, which the
            // JSONException catch does not handle.
            for (int i = 0; i < topics.length; i++) {
                arr.put(topics[i]);
            }
            topicObj.put("topics", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return topicObj;
    }

    /**
     * Coloca una device diferente a la que por defecto utiliza.
     *
     * @param device Device
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * @param topics array de topics
     */
    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    /**
     * @param status int
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return device associated
     */
    public Device getDevice() {
        return this.device;
    }
}
