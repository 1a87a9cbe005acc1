/*
 * Turns an API reply into a callback result. The base class first stores the status, message and
 * data. A 2xx status with a non-empty data object goes to onSuccess, and every other case goes to
 * onFail as an error built by ErrorUtils. Each branch does nothing when the callback is null.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public class InAppResponse extends BaseResponse {

    public InAppResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject dataJS) {
        super.processData(statusCode, message, dataJS);
        if (this.statusCode >= 200 && this.statusCode < 300) {
            // An empty object on a 2xx reply counts as a missing campaign: a 200 with {} is
            // rewritten to 403 with a fixed message before failure is reported.
            if (data.toString().equals("{}")){
                this.statusCode = 403;
                this.message = "Campaign doesn't exist with the code";
                if (callback != null) {
                    callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode,this.message));
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode,this.message));
            }
        }
    }
}
