package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;

/**
 * Response of the events that report back; answered as application/all is.
 */
public class EventResponse extends ApplicationResponse {

    /**
     * Adds nothing: 2xx goes to onSuccess with the body, anything else goes to onFail.
     */
    public EventResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }
}
