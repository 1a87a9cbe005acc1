package com.oblazo.android.commons.callbacks;

import org.json.JSONObject;

/**
 * Callback that receives the result of an API call.
 */
public abstract class BaseCallback {

    /**
     * Called with the body of a successful response.
     * @param data JSONObject with the response body.
     */
    public abstract void onSuccess(JSONObject data);

    /**
     * Called when the request failed.
     * @param error {@link com.oblazo.android.commons.models.Error}
     */
    public abstract void onFail(com.oblazo.android.commons.models.Error error);
}
