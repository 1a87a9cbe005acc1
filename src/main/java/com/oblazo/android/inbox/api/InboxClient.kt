/*
 * Sends the inbox notification, counter and webhook-auth calls through the get, put and post
 * helpers inherited from BaseClient. Each public method resolves the base URL with getApiURL and
 * appends a fixed endpoint. It then lets the request object fill its params, body or path through
 * the matching builder method, and wraps the caller's callback in a response handler. The auth
 * call uses InboxAuthenticationResponse and all others use InboxResponse. The request's own
 * Context serves both the URL lookup and the response handler.
 */
package com.oblazo.android.inbox.api

import android.content.Context

import com.oblazo.android.commons.api.BaseClient
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.api.response.InboxAuthenticationResponse
import com.oblazo.android.inbox.api.response.InboxResponse

import java.io.UnsupportedEncodingException

import org.json.JSONException

/**
 * Métodos para la llamada al servidor
 */
class InboxClient : BaseClient() {
    private val TAG = "[IND]InAppApi.Client"
    private val URL_INBOX_BASE = "https://inbox-api.oblazo.com/v1"
    private val ENDPOINT_INBOX_NOTIFICATIONS = "/notification"
    /**
     * The {sendingId} text stays literal in the URL handed to BaseClient, and InboxPushRequest
     * stores the id in its path map under this same key, so both strings must match.
     */
    private val ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID = ENDPOINT_INBOX_NOTIFICATIONS + "/{sendingId}"
    private val ENDPOINT_INBOX_COUNTER = "/counters"
    private val ENDPOINT_INBOX_AUTH = "/auth/webhook"


    /**
     * A base URL stored in preferences wins over the built-in default, and one trailing slash is
     * dropped so that endpoints starting with a slash join cleanly. For example, a stored
     * "host/v1/" becomes "host/v1", giving "host/v1/counters" for the counter call. Only one slash
     * is removed, so "host/v1//" stays "host/v1/".
     */
    private fun getApiURL(context: Context): String {
        var url = URL_INBOX_BASE
        if (PreferenceUtils.getInBoxApiURL(context) != null)
            url = PreferenceUtils.getInBoxApiURL(context)

        if ("/" == url.substring(url.length - 1))
            url = url.substring(0, url.length - 1)

        return url
    }

    /**
     * Petción inbox
     * @param pushRequest     {@link InboxPushRequest}
     * @param callback {@link BaseCallback}
     * @throws UnsupportedEncodingException
     */
    @Throws(UnsupportedEncodingException::class)
    fun getInbox(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        get(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS,
            pushRequest.getInboxPushRequest(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Petción inbox
     * @param pushRequest     {@link InboxPushRequest}
     * @param callback {@link BaseCallback}
     */
    fun putInboxPush(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        // The bulk update sends externalId as a query parameter and a JSON body with the status
        // and the list of sending ids.
        put(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS,
            pushRequest.putInboxPushRequest(),
            InboxResponse(pushRequest.context, callback)
        )

    }

    /**
     * Petción inbox
     * @param pushRequest     {@link InboxPushRequest}
     * @param callback {@link BaseCallback}
     */
    fun getInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        get(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID,
            pushRequest.getInboxPushRequestWithSendingId(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Petición inbox
     * @param pushRequest     {@link InboxPushRequest}
     * @param callback {@link BaseCallback}
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun putInboxPushWithSendingId(pushRequest: InboxPushRequest, callback: BaseCallback?) {
        // Updates one notification: the id goes into the path and the body carries only the
        // status.
        put(
            getApiURL(pushRequest.context) + ENDPOINT_INBOX_NOTIFICATIONS_WITH_SENDINGID,
            pushRequest.putInboxPushRequestWithSendingId(),
            InboxResponse(pushRequest.context, callback)
        )
    }

    /**
     * Petción inbox push
     * @param request     {@link InboxCountersRequest}
     * @param callback {@link BaseCallback}
     */
    fun getInboxCounter(request: InboxCountersRequest, callback: BaseCallback?) {
        get(
            getApiURL(request.context) + ENDPOINT_INBOX_COUNTER,
            request.getInboxCounters(),
            InboxResponse(request.context, callback)
        )
    }

    /**
     * Petción inbox auth
     * @param request     {@link InboxAuthenticationRequest}
     * @param callback {@link BaseCallback}
     */
    fun postInboxAuth(request: InboxAuthenticationRequest, callback: BaseCallback?) {
        // The body is the request's json object as set by the caller, sent unchanged.
        post(
            getApiURL(request.context) + ENDPOINT_INBOX_AUTH,
            request.postInboxAuth(),
            InboxAuthenticationResponse(request.context, callback)
        )
    }
}
