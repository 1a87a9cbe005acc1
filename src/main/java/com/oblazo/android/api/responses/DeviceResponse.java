package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of the device calls; a device id in the body is stored.
 */
public class DeviceResponse extends ApplicationResponse {

    public DeviceResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        // The device id is stored before super runs the callback, so the callback already finds it
        // in the preferences.
        if (statusCode >= 200 && statusCode < 300 && data != null) {
            try {
                String deviceId = Device.getDeviceIdFromJson(data);
                if (deviceId != null) {
                    PreferenceUtils.setDeviceId(context, deviceId);
                }
            } catch (JSONException e) {
                // A body that can't be parsed is only printed; the response still goes on to super
                // and its callback.
                e.printStackTrace();
            }
        }
        super.processData(statusCode, message, data);
    }
}
