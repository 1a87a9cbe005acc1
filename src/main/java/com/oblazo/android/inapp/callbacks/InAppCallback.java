/*
 * Turns raw JSON results into typed ones. Subclasses implement onSuccess(InApp), and the JSON
 * overload parses the object into an InApp before calling it. The default onFail only logs the
 * error message.
 */
package com.oblazo.android.inapp.callbacks;

import android.content.Context;
import android.util.Log;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONObject;

public abstract class InAppCallback extends BaseCallback {
    private Context context;

    public InAppCallback(Context context){
        this.context = context;

    }

    public abstract void onSuccess(InApp inApp);

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // A campaign that can't be parsed is reported through onFail.
        try {
            InApp inApp = new InApp(jsonObject);
            onSuccess(inApp);

        } catch (Exception e) {
            e.printStackTrace();
            // The try block also covers the subclass's onSuccess(InApp), so an exception thrown
            // there is reported here as well, under the INAPP_ERROR id.
            onFail(ErrorUtils.INSTANCE.inappError(ErrorCode.INAPP_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
    }

    @Override
    public void onFail(com.oblazo.android.commons.models.Error error) {
        Log.e("InappCallback onFail", error.getErrorMessage());
    }


}
