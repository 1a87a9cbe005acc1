package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.BaseAction;

import org.json.JSONException;

/**
 * Action of an in-app message.
 */
public class InAppAction extends BaseAction {

    /**
     * All parsing is in BaseAction; a malformed actionParam throws JSONException.
     */
    public InAppAction(Object actionParam) throws JSONException {
        super(actionParam);
    }
}
