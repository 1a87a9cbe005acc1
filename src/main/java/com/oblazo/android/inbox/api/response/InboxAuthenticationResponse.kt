/*
 * Turns an inbox authentication reply into a stored token and a callback result; the base
 * processData runs first, and the status and data it leaves behind decide which callback method
 * fires.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.PreferenceUtils

import java.net.HttpURLConnection

import org.json.JSONObject

class InboxAuthenticationResponse(context: Context, callback: BaseCallback?) :
    BaseResponse(context, callback) {

    private val TOKEN = "token"

    override fun processData(
        responseCode: Int,
        responseMessage: String?,
        responseJson: JSONObject?
    ) {
        super.processData(responseCode, responseMessage, responseJson)
        // Accepts 200 through 299: a 204 succeeds, while a 300 goes to onFail.
        if (HttpURLConnection.HTTP_OK <= statusCode && HttpURLConnection.HTTP_MULT_CHOICE > statusCode) {
            // getString throws a JSONException if the token key is absent.
            PreferenceUtils.setAuthToken(context, data?.getString(TOKEN))
            this.callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.apiError(statusCode, message))
        }
    }

}
