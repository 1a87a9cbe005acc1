package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends BaseRequest {
    private String deviceId;
    private String eventType;
    private String pushId;
    private int clickedButton = 0;
    private String permissionType;
    private double latitude;
    private double longitude;
    private Boolean networkConnected;
    private String networkSSID;

    public EventRequest(Context context) {
        super(context);
        // The device id is read once when the request is built, so a later change in preferences
        // is not seen by this request.
        deviceId = PreferenceUtils.getDeviceId(context);
    }

    /**
     * @param eventType event type to send
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @param pushId notification identifier
     */
    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * @param clickedButton clicked button, 0 by default
     */
    public void setClickedButton(int clickedButton) {
        this.clickedButton = clickedButton;
    }

    /**
     * @param permissionType permission type
     */
    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    /**
     * @param latitude  latitude of the device
     * @param longitude longitude of the device
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @param networkConnected Indicate if device is connected to a Wifi network.
     */
    public void setNetworkConnected(Boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    /**
     * @param networkSSID Name of the connected Wi-Fi net
     */
    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    /**
     * Petición para enviar un evento de push
     *
     * @return EventRequest
     */
    public EventRequest postEventPushRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            // Only the push event sends a platform field, and it is fixed to android even where
            // the application request chose harmony.
            obj.put("platform", "android");
            obj.put("eventType", this.eventType);
            obj.put("pushId", this.pushId);
            // clickedButton is 0 unless set.
            obj.put("clickedButton", this.clickedButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }

    /**
     * Petición para enviar un evento de visita
     *
     * @return EventRequest
     */
    public EventRequest postEventVisitRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            // Visit and location events always send "update" as their type, whatever setEventType
            // set.
            obj.put("eventType", "update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }

    /**
     * Petición para enviar un evento de permisos
     *
     * @return EventRequest
     */
    public EventRequest postEventPermissionRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("eventType", this.eventType);
            obj.put("permissionType", this.permissionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }

    /**
     * Petición para enviar un evento de actualización de localización
     *
     * @return EventRequest
     */
    public EventRequest postEventLocationRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("eventType", "update");
            // latitude and longitude default to 0.0 when setLocation was not called, so an unset
            // location is sent as 0, 0.
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }

    /**
     * Petición para enviar un evento app custom
     *
     * @return EventRequest
     */
    public EventRequest sendEventCustomRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }

    /**
     * Petición para enviar un evento de network
     *
     * @return EventRequest
     */
    public EventRequest sendEventNetworkRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("eventType", eventType);
            // networkConnected is a Boolean, so when it was never set the wifiConnected key is
            // dropped from the body, because JSONObject.put removes the key when the value is
            // null.
            obj.put("wifiConnected", networkConnected);
            obj.put("wifiSSID", networkSSID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = obj;
        return this;
    }
}
