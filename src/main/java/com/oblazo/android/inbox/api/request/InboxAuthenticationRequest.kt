package com.oblazo.android.inbox.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest

import org.json.JSONObject

/**
 * Se realiza la petición de autenticación por webhook
 */
class InboxAuthenticationRequest(context: Context) : BaseRequest(context) {

    /**
     * Whatever JSON the caller leaves here is sent unchanged as the body; by default it is an
     * empty object.
     */
    var json = JSONObject()

    /**
     * Parsea los datos para auth webhook
     */
    fun postInboxAuth(): BaseRequest {
        // Returns this same instance, so the client receives the object it already holds with the
        // body now set.
        this.body = json
        return this
    }
}
