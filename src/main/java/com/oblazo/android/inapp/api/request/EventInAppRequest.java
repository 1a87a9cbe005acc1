/*
 * Builds the JSON body of an in-app event report. The constructor reads the device id from
 * preferences, and the setters supply the campaign id, version, event type and clicked button.
 * EventPostInAppRequest must be called last: it copies these values into a new JSONObject and
 * stores it in the inherited body field.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInAppRequest extends BaseRequest {

    private int inAppId;
    private int lastVersionId;
    private String deviceId;
    private String eventType;
    private String clickedButton;

    public EventInAppRequest(Context context) {
        super(context);
        this.deviceId = PreferenceUtils.getDeviceId(context);
    }


    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setClickedButton(String clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    public EventInAppRequest EventPostInAppRequest(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("inAppId",this.inAppId);
            jo.put("lastVersionId",this.lastVersionId);
            jo.put("deviceId",this.deviceId);
            // In org.json, put with a null value removes the key, so an unset eventType leaves the
            // key out of the body.
            jo.put("eventType", this.eventType);
            // The platform is checked again on every build, and the result is saved to preferences
            // as a side effect, so the stored flag always matches the most recent request.
            if(ServiceUtils.isHarmonyEnabled(context)){
                PreferenceUtils.setHarmonyEnabled(context,true);
                jo.put("platform", "harmony");
            }else{
                PreferenceUtils.setHarmonyEnabled(context,false);
                jo.put("platform", "android");
            }
            // An unset clickedButton is null, so it is left out of the body rather than sent as
            // null.
            jo.put("clickedButton",this.clickedButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = jo;
        return this;
    }

}
