package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;

import org.json.JSONObject;

/**
 * Base API response: keeps what the connection returned for the implementations to read.
 */
public class BaseResponse {

    /** Activity Context */
    protected Context context;

    /** Callback of the developers, may be null. */
    protected BaseCallback callback;

    /** HTTP status code of the response. */
    protected int statusCode;

    /** HTTP status message of the response. */
    protected String message;

    /** Body of the response. */
    protected JSONObject data;

    /**
     * The callback may be null; subclasses check it before calling it.
     */
    public BaseResponse(Context context, BaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Stores the result of the request.
     * @param statusCode HTTP status code
     * @param message HTTP status message
     * @param data body of the response
     */
    public void processData(int statusCode, String message, JSONObject data) {
        // Only stores the values and calls no callback; subclasses decide what counts as success
        // or failure.
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }
}
