package com.oblazo.android.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Device;

import org.json.JSONObject;

/**
 * Abstract DeviceCallback implementation that converts the received
 * JSONObject to a {@link Device} and passes it back to the developers.
 */
public abstract class DeviceCallback extends BaseCallback {

    /** Activity Context */
    private Context context;

    /**
     * Constructor
     * @param context Activity Context
     */
    public DeviceCallback(Context context){
        // Kept only to build Device objects when data arrives.
        this.context = context;
    }

    /**
     * Implement of onSuccess method from the {@link BaseCallback} that translate the
     * {@link JSONObject} to a Device object and fire the abstract onSuccess implementation.
     * @param data JSONObject with the Device data.
     */
    @Override
    public void onSuccess(JSONObject data) {
        // The context given to the constructor is passed into every Device built here; a null
        // context reaches the Device constructor unchanged.
        onSuccess(new Device(context, data));
    }

    /**
     * Abstract onSuccess method that receives the {@link Device}
     * built from the {@link BaseCallback} data.
     * @param device {@link Device} created from the JSONObject.
     */
    public abstract void onSuccess(Device device);
}
