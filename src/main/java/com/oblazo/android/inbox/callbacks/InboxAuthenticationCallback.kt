/*
 * Adapts a raw JSON success into a token string for subclasses and routes every failure to one
 * onError method.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils

import java.io.UnsupportedEncodingException

import org.json.JSONException
import org.json.JSONObject

abstract class InboxAuthenticationCallback(context: Context) : BaseCallback() {

    private val TOKEN = "token"

    override fun onSuccess(json: JSONObject?) {
        try {
            // A reply without the token key yields an empty token, not an error.
            var token = ""
            // A null reply reaches neither onSuccess nor onError.
            if (json != null) {
                if (json.has(TOKEN)) {
                    token = json.getString(TOKEN)
                }
                onSuccess(token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, e.localizedMessage))
        }
    }


    override fun onFail(error: Error) {
        onError(error)
    }

    abstract fun onError(error: Error)

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun onSuccess(token: String)
}
