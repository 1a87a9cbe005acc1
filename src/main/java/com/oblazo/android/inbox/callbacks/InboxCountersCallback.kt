/*
 * Parses a counters reply into InboxCounters for subclasses and forwards base failures to onError.
 */
package com.oblazo.android.inbox.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.inbox.models.InboxCounters

import org.json.JSONObject

abstract class InboxCountersCallback(context: Context) : BaseCallback() {

    override fun onSuccess(json: JSONObject?) {
        try {
            if(json != null) {
                onSuccess(InboxCounters(json))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFail(error: Error) {
        onError(error)
    }

    abstract fun onError(error: Error)

    abstract fun onSuccess(inboxCounters: InboxCounters?)
}
