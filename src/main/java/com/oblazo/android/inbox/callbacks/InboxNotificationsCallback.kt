/*
 * Builds one InboxNotification from a successful reply for subclasses, and sends base failures and
 * parse errors to onError.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.models.InboxNotification

import org.json.JSONObject

abstract class InboxNotificationsCallback(val context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        try {
            // lastAccess is null here, so read stays false; a null reply fails at !! and is
            // reported as an inbox general error.
            onSuccess(InboxNotification(context, json!!, null))

        } catch (e: Exception) {
            e.printStackTrace()
            onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, e.localizedMessage))
        }
    }

    override fun onFail(error: Error) {
        onError(error)
    }

    abstract fun onError(error: Error)

    abstract fun onSuccess(inboxNotification: InboxNotification?)
}
