package com.oblazo.android.inbox.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.inbox.Inbox

import org.json.JSONObject

abstract class InboxCallback(val context: Context) : BaseCallback() {

    /**
     * A null json throws at the non-null assertion and is swallowed, so neither onSuccess nor
     * onError runs.
     */
    override fun onSuccess(json: JSONObject?) {
        try {
            onSuccess(Inbox(context, json!!))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFail(error: Error) {
        onError(error)
    }

    abstract fun onError(error: Error)

    abstract fun onSuccess(inbox: Inbox)
}
