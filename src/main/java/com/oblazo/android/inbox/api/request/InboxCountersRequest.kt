/*
 * Builds the query for the inbox counters call. externalId comes from preferences unless
 * setExternalId replaces it, and in webhook auth mode a bearer token from preferences goes into
 * the headers.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode

/**
 * Se realiza la petición de contadores de inbox
 */
class InboxCountersRequest(context: Context?) : BaseRequest(context) {

    private var externalId: String? = PreferenceUtils.getExternalId(context)

    init {

        this.context = context
        val externalId = PreferenceUtils.getExternalId(context)
        if (externalId != null) {
            this.externalId = externalId
        }
    }

    /* Se obtiene el token de autorización cada vez que se envía, también al reintentar */
    override fun addHeaders(): Array<String>? {
        // An Authorization header is added only when the stored auth mode equals the webhook mode
        // and a token is stored; otherwise the request is sent without one.
        if (PreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode) {
            val authToken: String? = PreferenceUtils.getAuthToken(context)
            if (authToken != null) {
                headers.put("Authorization", "Bearer $authToken")
            }
        }
        return super.addHeaders()
    }

    /**
     * Parsea los datos
     */
    fun getInboxCounters(): BaseRequest {
        this.params = createQueryStringExternalId()
        return this
    }

    private fun createQueryStringExternalId(): String {
        return "externalId=$externalId"
    }

    /**
     * Must be called before getInboxCounters, since the query string is built from the current
     * value at that point.
     */
    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }
}
