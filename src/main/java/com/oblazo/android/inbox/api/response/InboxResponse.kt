/*
 * Handles the main inbox reply: after base processing, a 2xx status saves the external code from
 * the data into preferences when it is present, then passes the data to onSuccess; other statuses
 * become an API error for onFail.
 */
package com.oblazo.android.inbox.api.response

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inbox.Utils.InboxAuthListener

import java.net.HttpURLConnection

import org.json.JSONException
import org.json.JSONObject

class InboxResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    private val JSON_EXTERNAL_CODE = "externalCode"

    private var listener: InboxAuthListener? = null

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        if (HttpURLConnection.HTTP_OK <= statusCode && HttpURLConnection.HTTP_MULT_CHOICE > statusCode) {
            // A failure reading the external code is only logged, so onSuccess still runs with the
            // data.
            try {
                val externalId = getExternalIdFromJson(data)
                if (externalId != null) {
                    PreferenceUtils.setExternalId(context, externalId)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback?.onSuccess(data)
        } else {
            callback?.onFail(ErrorUtils.apiError(statusCode, message))
        }
    }

    /**
     * Returns null when the key is missing, so the caller skips saving; a present value is read as
     * a string.
     */
    @Throws(JSONException::class)
    fun getExternalIdFromJson(json: JSONObject): String? {
        return if (json.has(JSON_EXTERNAL_CODE)){
            json.getString(JSON_EXTERNAL_CODE)
        } else {
            null
        }
    }

}
