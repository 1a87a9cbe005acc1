package com.oblazo.android.callbacks;

import android.content.Context;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;

/**
 * Callback used from the Oblazo.initialize method.
 */
public class InitCallBack{

    private static final String TAG = "[IND]initCallBack";
    /** Activity Context. */
    private Context context;

    /**
     * Constructor.
     * @param context Activity context.
     */
    public InitCallBack(Context context){
        this.context = context;
    }

    /**
     * Method called when an error happened.
     * @param error {@link com.oblazo.android.commons.models.Error}
     */
    public void onErrorInitialized(com.oblazo.android.commons.models.Error error) {
        new Log(TAG, context).e(error.getErrorCode() + ": " + error.getErrorMessage()).writeLog();
        // Subclasses that only override the String version still receive the message after it has
        // been logged with its code.
        onErrorInitialized(error.getErrorMessage());
    }

    /**
     * Method called when an error happened.
     * @param message with the error.
     */
    public void onErrorInitialized(String message) { }

    /**
     * Method called when the oblazo SDK has been initialized correctly.
     * @param permissions The permission model. {@link Permission}
     * @param device The device data. {@link Device}
     */
    public void onOblazoInitialized(Permission[] permissions, Device device) {
        // Logging needs a context, so with a null context nothing is logged.
        if (context!=null) {
            Log log = new Log(TAG, context);
            // A null device throws NullPointerException here.
            log.d("Device: "+device.getDeviceId()).writeLog();
            // Indexes 0 and 1 are read without a length check, so an array shorter than two throws
            // ArrayIndexOutOfBoundsException.
            log.d(""+permissions[0]).writeLog();
            log.d(""+permissions[1]).writeLog();
        }
    }

    /**
     * Method called when the oblazo SDK has been initialized with a new registered device.
     * @param device The device data. {@link Device}
     */
    public void onNewUserRegistered(Device device){
        // Unlike onOblazoInitialized, this does not check for a null context before logging.
        new Log(TAG, context).d("onNewUserRegistered: "+device.getDeviceId()).writeLog();
    }
}
