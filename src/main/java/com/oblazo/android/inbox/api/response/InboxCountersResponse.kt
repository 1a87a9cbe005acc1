/*
 * Passes the inbox counters reply to the callback unchanged: the base processData runs first, then
 * a 2xx status sends the data to onSuccess and any other status sends an API error built from the
 * status and message to onFail.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.Utils.InboxAuthListener

import java.net.HttpURLConnection

import org.json.JSONObject

class InboxCountersResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback){

    private var listener: InboxAuthListener? = null

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        if (HttpURLConnection.HTTP_OK <= statusCode && HttpURLConnection.HTTP_MULT_CHOICE > statusCode) {
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.apiError(statusCode, message))
        }
    }

}
