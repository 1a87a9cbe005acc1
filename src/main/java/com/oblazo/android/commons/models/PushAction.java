package com.oblazo.android.commons.models;

import org.json.JSONException;

/**
 * Action of a push notification or of one of its buttons.
 */
public class PushAction extends BaseAction {

    /**
     * All parsing is in BaseAction; a malformed actionParam throws JSONException.
     */
    public PushAction(Object actionParam) throws JSONException {
        super(actionParam);
    }
}
