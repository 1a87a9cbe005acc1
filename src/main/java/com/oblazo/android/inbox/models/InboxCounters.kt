/*
 * Reads inbox counters from JSON: click, sent and deleted default to 0 when absent, and an unread
 * block becomes a nested Unread object; for example {"click":3,"unread":{"count":2}} gives click
 * 3, sent 0, deleted 0, and unread count 2 with lastAccess null.
 */
package com.oblazo.android.inbox.models

import org.json.JSONException
import org.json.JSONObject

class InboxCounters @Throws(JSONException::class) constructor(json: JSONObject) {

    private val CLICK = "click"
    private val SENT = "sent"
    private val DELETED = "deleted"
    private val UNREAD = "unread"

    var click = 0
    var sent = 0
    var deleted = 0
    var unread: Unread? = null
        private set

    init {
        if (json.has(CLICK)) {
            click = json.getInt(CLICK)
        }
        if (json.has(SENT)) {
            sent = json.getInt(SENT)
        }
        if (json.has(DELETED)) {
            deleted = json.getInt(DELETED)
        }
        if (json.has(UNREAD)) {
            val jsonObject = json.getJSONObject(UNREAD)
            unread = Unread(jsonObject)
        }
    }

    /**
     * Inner class, so each Unread holds a reference to its InboxCounters; an argument that is not
     * a JSONObject fails the cast with ClassCastException.
     */
    inner class Unread @Throws(JSONException::class) constructor(obj: Any) {

        private val COUNT = "count"
        private val LAST_ACCESS = "lastAccess"

        var count: Int? = null
            private set
        var lastAccess: String? = null

        init {
            val json = obj as JSONObject
            if (json.has(COUNT)) {
                count = json.getInt(COUNT)
            }
            if (json.has(LAST_ACCESS)) {
                lastAccess = json.getString(LAST_ACCESS)
            }
        }
    }
}
