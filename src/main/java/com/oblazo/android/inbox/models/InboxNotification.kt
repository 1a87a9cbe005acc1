/*
 * Builds one inbox notification from a JSON object, leaving defaults for a null object or missing
 * keys. Status is kept only when it equals one of the InboxStatus values, the message object gets
 * the app key added before becoming a Push, and read is derived by comparing sentAt with the
 * lastAccess passed in.
 */
package com.oblazo.android.inbox.models

import android.content.Context

import com.oblazo.android.commons.models.Push
import com.oblazo.android.commons.utils.PreferenceUtils

import org.json.JSONException
import org.json.JSONObject

class InboxNotification @Throws(JSONException::class)
constructor(context: Context, obj: Any?, lastAccess: String?) {
    private val ID = "id"
    private val EXTERNALID = "externalId"
    private val SENTAT = "sentAt"
    private val STATUS = "status"
    private val SENDINGID = "sendingId"
    private val CAMPAIGNID = "campaignId"
    private val MESSAGE = "message"
    private val REPLACEMENTS = "replacements"

    var id: String = ""
    private var externalId: String = ""
    var sentAt: String? = null
    var status: String? = null
    var sendingId: Int = 0
    var campaignId: Int = 0
    var message: Push? = null
    var read: Boolean = false

    init {
        if (obj != null) {
            val json: JSONObject = obj as JSONObject
            if (json.has(ID)) {
                id = json.getString(ID)
            }
            if (json.has(EXTERNALID)) {
                externalId = json.getString(EXTERNALID)
            }
            if (json.has(SENTAT)) {
                sentAt = json.getString(SENTAT)
            }
            if (json.has(STATUS)) {
                // Any other status string leaves status null, so callers see only sent, click,
                // deleted or null.
                val status = json.getString(STATUS)
                if (status == InboxStatus.SENT.status) {
                    this.status = InboxStatus.SENT.status
                } else if (status == InboxStatus.CLICK.status){
                    this.status = InboxStatus.CLICK.status
                } else if (status == InboxStatus.DELETED.status) {
                    this.status = InboxStatus.DELETED.status
                }
            }
            if (json.has(SENDINGID)) {
                sendingId = json.getInt(SENDINGID)
            }
            if (json.has(CAMPAIGNID)) {
                campaignId = json.getInt(CAMPAIGNID)
            }
            if (json.has(MESSAGE)) {
                val jsonObject = json.getJSONObject(MESSAGE)
                // put changes the message object inside the caller's JSON in place, so the reply
                // object itself gains the appKey field.
                jsonObject.put("appKey", PreferenceUtils.getAppKey(context))
                message = Push(jsonObject)
            }
            // Notifications sent before the last inbox access count as read
            if (sentAt != null && lastAccess != null) {
                // compareTo works character by character, so it follows time order only when both
                // strings share one fixed-width format; equal strings leave read false.
                if (sentAt!!.compareTo(lastAccess!!) < 0) {
                    read = true
                }
            }
        }
    }

    companion object {
        val NOTIFICATIONS: String = "notifications"
    }
}
