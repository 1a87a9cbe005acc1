/*
 * Holds the filters and update data for inbox notification calls and turns them into the params,
 * body and path of BaseRequest for InboxClient. Setters only store values in fields, and one of
 * the four builder methods then reads them, so setters must run before the builder is called. The
 * list call serializes paging, date and status filters plus externalId. The bulk update sends a
 * status with a list of ids, and the single-notification calls put sendingId into the path. At
 * send time addHeaders adds a bearer token from preferences when the stored auth mode is the
 * webhook mode.
 */
package com.oblazo.android.inbox.api.request

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxStatus

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Objeto de petición de la inbox. Se usan diferentes modificadores
 * para cada petición al servidor de oblazo
 */
class InboxPushRequest(context: Context?) : BaseRequest(context) {
    /**
     * Stays 0 unless setSendingId runs, so the path-based calls then send "0" as the id.
     */
    private var sendingId = 0
    private var sendingIds: ArrayList<Int>? = null
    private var externalId: String? = PreferenceUtils.getExternalId(context)
    /**
     * Key for the path map; it must equal the placeholder in InboxClient's sending-id endpoint.
     */
    private var sendingIdTag = "{sendingId}"
    /**
     * Each filter left null is omitted from the list query.
     */
    private var page: Int? = null
    private var pageSize: Int? = null
    private var dateFrom: String? = null
    private var dateTo: String? = null
    private var allStatus: Array<InboxStatus>? = null
    /**
     * Shared by both update bodies. org.json's put with a null value removes the key, so an unset
     * status leaves "status" out of the JSON.
     */
    private var status: String? = null

    init {
        this.context = context
        val externalId = PreferenceUtils.getExternalId(context)
        if (externalId != null) {
            this.externalId = externalId
        }
    }

    /* Se obtiene el token de autorización cada vez que se envía, también al reintentar */
    override fun addHeaders(): Array<String>? {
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
     * @throws UnsupportedEncodingException
     */
    @Throws(UnsupportedEncodingException::class)
    fun getInboxPushRequest(): BaseRequest {
        this.params = createQueryString()
        return this
    }

    /**
     * Parsea los datos
     */
    fun putInboxPushRequest(): BaseRequest {
        this.params = createQueryStringExternalId()
        this.body = createBodyJson()
        return this
    }

    /**
     * Parsea los datos
     */
    fun getInboxPushRequestWithSendingId(): BaseRequest {
        // The id is written as its decimal text, so sendingId 42 fills the path placeholder with
        // "42".
        path.put(sendingIdTag, sendingId.toString())
        this.params = createQueryStringExternalId()
        return this
    }

    /**
     * Parsea los datos
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun putInboxPushRequestWithSendingId(): BaseRequest {
        path.put(sendingIdTag, sendingId.toString())
        this.params = createQueryStringExternalId()
        this.body = createBodyStatusJson()
        return this
    }

    @Throws(UnsupportedEncodingException::class)
    private fun createQueryString(): String {
        // Each present filter appends "key=value&", and externalId always comes last, so no
        // trailing "&" is left. For example, page 2 and pageSize 10 give
        // "page=2&pageSize=10&externalId=...". Dates are URL-encoded, so "+01:00" stays a plus.
        var params = ""

        if (page != null)
            params += "page=" + page + "&"
        if (pageSize != null)
            params += "pageSize=" + pageSize + "&"
        if (dateFrom != null)
            params += "dateFrom=" + URLEncoder.encode(dateFrom, "utf-8") + "&"
        if (dateTo != null)
            params += "dateTo=" + URLEncoder.encode(dateTo, "utf-8") + "&"

        // Statuses are joined by their string form with commas, lowercased and URL-encoded, so two
        // statuses printing as A and B give "status=a%2Cb&". An empty array still adds "status=&".
        var arrayStatus = ""
        if(allStatus != null){
            for ((index, status) in allStatus!!.withIndex()) {
                arrayStatus += status
                if (index != allStatus!!.size -1) {
                    arrayStatus += ","
                }
            }
            arrayStatus = arrayStatus.toLowerCase()
            params += "status=" +  URLEncoder.encode(arrayStatus, "utf-8") + "&"
        }

        params += createQueryStringExternalId()
        return params
    }

    private fun createQueryStringExternalId(): String {
        return "externalId=$externalId"
    }


    /**
     * Sending ids are copied in list order into a JSON array, and with no list the array is empty.
     * A JSONException is only printed, so the body is returned as far as it was filled.
     */
    private fun createBodyJson(): JSONObject {
        val jsonObj = JSONObject()
        val ids = JSONArray()
        try {
            jsonObj.put("status", status)
            if (sendingIds != null) {
                for (i in sendingIds!!.indices) {
                    ids.put(sendingIds!![i])
                }
            }
            jsonObj.put("sendingIds", ids)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj
    }

    @Throws(JSONException::class)
    private fun createBodyStatusJson(): JSONObject {
        return JSONObject().put("status", status)
    }

    fun setSendingId(sendingId: Int) {
        this.sendingId = sendingId
    }

    fun setExternalId(externalId: String) {
        this.externalId = externalId
    }

    /**
     * The list is kept by reference and read only when putInboxPushRequest builds the body.
     */
    fun setSendingIds(sendingIds: ArrayList<Int>) {
        this.sendingIds = sendingIds
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setDateFrom(dateFrom: String) {
        this.dateFrom = dateFrom
    }

    fun setDateTo(dateTo: String) {
        this.dateTo = dateTo
    }

    fun setAllStatus(allStatus: Array<InboxStatus>) {
        this.allStatus = allStatus
    }

    fun setStatus(status: String) {
        this.status = status
    }
}
