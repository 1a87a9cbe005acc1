package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * Response of application/all.
 */
public class ApplicationResponse extends BaseResponse {

    public ApplicationResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        // Called first, so status, message and body are stored before the callback runs.
        super.processData(statusCode, message, data);
        if (callback != null) {
            // Only 2xx counts as success. Any other status, 1xx and 3xx included, goes to onFail.
            if (statusCode >= 200 && statusCode < 300) {
                callback.onSuccess(data);
            } else {
                callback.onFail(ErrorUtils.INSTANCE.apiError(statusCode, message));
            }
        }
    }
}
