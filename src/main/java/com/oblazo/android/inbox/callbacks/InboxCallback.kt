/*
 * Turns a successful raw reply into an Inbox model for subclasses, forwarding base failures to
 * onError.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.Inbox

import org.json.JSONObject

abstract class InboxCallback(val context: Context) : BaseCallback() {

    /**
     * A null json or one that is no inbox is reported through onError.
     */
    override fun onSuccess(json: JSONObject?) {
        try {
            // The !! turns a null reply into an exception, so it takes the same catch path as a
            // failing Inbox constructor or subclass handler, ending as an inbox general error.
            onSuccess(Inbox(context, json!!))

        } catch (e: Exception) {
            e.printStackTrace()
            onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, e.localizedMessage))
        }
    }

    override fun onFail(error: Error) {
        onError(error)
    }

    abstract fun onError(error: Error)

    abstract fun onSuccess(inbox: Inbox)
}
