/*
 * Wraps the device's inbox history from the server: it parses one JSON page of notifications into
 * an Inbox, and offers calls to fetch more pages, read one notification, change its status and get
 * counters. The static getInbox call creates the first Inbox and stores its date and status
 * filters in the companion object, where later getNextPage calls on any instance read them. Every
 * network call needs an external id and a device id in PreferenceUtils. When the server answers
 * with error id 401, each call asks generateAuthToken for a new token, saves it with
 * PreferenceUtils.setAuthToken and sends the same request object once more. All results and
 * failures reach the caller only through the callback passed in, which may be null.
 */
package com.oblazo.android.inbox

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inbox.Utils.InboxAuthListener
import com.oblazo.android.inbox.api.InboxClient
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.callbacks.InboxAuthenticationCallback
import com.oblazo.android.inbox.callbacks.InboxBaseCallback
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxNotification
import com.oblazo.android.inbox.models.InboxStatus

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the paging state and the notifications of one server answer. getNextPage adds later pages
 * to this same object instead of building a new one, so the notifications list grows page by page.
 */
class Inbox(context: Context, jsonObj: JSONObject) {

    private var listener: InboxAuthListener? = null
    private var json: JSONObject? = null

    /**
     * Used only as the tag of the warning that getNextPage logs when a page request is already in
     * progress.
     */
    private val TAG = "[IND]" + Inbox::class.java.simpleName
    private val LAST_ACCESS = "lastAccess"
    /**
     * Uses the same key as InboxNotification, so the array is found under whatever name that class
     * defines.
     */
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    private val COUNT = "count"
    private val PAGESIZE = "pageSize"
    private val PAGE = "numPage"

    /**
     * Set when getNextPage starts a request and cleared in the callback branches. While it is set,
     * further getNextPage calls only log a warning and never reach the callback.
     */
    private var isRequestingPage = false

    /**
     * Last access
     */
    var lastAccess: String? = null
    /**
     * Count
     */
    var count: Int = 0
    /**
     * PageSize
     */
    var pageSize: Int = 0
    /**
     * Page
     */
    var page: Int = 0
    /**
     * Total Pages
     */
    var totalPages: Double = 0.0
    /**
     * Notifications
     */
    var notifications: ArrayList<InboxNotification>? = null


    /**
     * Reads each field only if its key is present, so a missing key leaves the default: null for
     * lastAccess and 0 for the numbers. A key that is present but of the wrong type makes
     * getString or getInt throw, and the constructor fails.
     */
    init {
        if (jsonObj.has(LAST_ACCESS))
            this.lastAccess = jsonObj.getString(LAST_ACCESS)
        if (jsonObj.has(COUNT))
            this.count = jsonObj.getInt(COUNT)
        if (jsonObj.has(PAGESIZE))
            this.pageSize = jsonObj.getInt(PAGESIZE)
        if (jsonObj.has(PAGE))
            this.page = jsonObj.getInt(PAGE)
        // The page total is only computed when both count and pageSize are non-zero, which also
        // avoids dividing by zero. It stays fractional: a count of 25 with a pageSize of 10 gives
        // 2.5, not 3.
        if (!(this.count.equals(0) || this.pageSize.equals(0)))
            this.totalPages = this.count.toDouble() / this.pageSize.toDouble()

        if (jsonObj.has(NOTIFICATIONS)) {
            val any = jsonObj.get(NOTIFICATIONS)
            var notificationsInbox: JSONArray
            // The server may send notifications as a JSON array, as a string holding a serialized
            // array, or as a single bare string. The bare string becomes a one-element array.
            if (any is String) {
                // A string that starts with a bracket is parsed as a JSON array, and a malformed
                // one throws a JSONException out of the constructor.
                if (any.toString().startsWith("["))
                    notificationsInbox = JSONArray(any)
                else
                    notificationsInbox = JSONArray().put(any)
            } else {
                // Any value that is neither a String nor a JSONArray, such as a single JSON
                // object, fails this cast with a ClassCastException.
                notificationsInbox = any as JSONArray
            }
            // The list is created whenever the key exists, so an Inbox whose JSON has the key but
            // no usable items carries an empty list rather than null.
            this.notifications = ArrayList<InboxNotification>()
            // The range runs up to length minus one, so an empty array runs no iterations.
            for (i in 0..notificationsInbox.length() - 1) {
                // Each notification is built with lastAccess. If the JSON had no lastAccess, every
                // item is skipped and notifications stays empty even though the array had entries.
                val access = lastAccess
                if (access != null) {
                    val inboxNotification = InboxNotification(
                            context,
                            notificationsInbox.get(i),
                            access
                    )
                    this.notifications?.add(inboxNotification)
                }
            }
        }
    }

    /**
     * Method for requesting next page on the Inbox History attached
     * to [InboxNextPageCallback]
     * *Important*
     * While a page is being requested, further calls only log a warning.
     * @param[callback] Callback for managing Inbox result
     */
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        // Exceptions thrown while this method runs are reported to the callback as
        // INBOX_GENERAL_ERROR, with the exception's message.
        try {
            // A second call made while a request is in progress falls through to the warning
            // branch, and its callback is never called.
            if (!this.isRequestingPage) {
                isRequestingPage = true

                // The next page is only fetched while page + 1 is below the fractional total. With
                // totalPages 2.5, page 0 asks for 1 and page 1 asks for 2. At page 2 the test 3 <
                // 2.5 fails, and the caller gets INBOX_GET_PAGE_ERROR.
                if (this.page + 1 < this.totalPages) {
                    // Without a stored external id or device id, no request is sent and the caller
                    // gets INBOX_EXTERNAL_ID_NO_REGISTERED with code INBOX_GET_ERROR.
                    if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                        val inboxClient = InboxClient()
                        val request = InboxPushRequest(context)
                        // The request keeps the page size this Inbox already has, so all pages are
                        // fetched at the size the first answer reported.
                        request.setPage(this.page + 1)
                        request.setPageSize(this.pageSize)

                        // The date range and status filters come from the companion object, so
                        // they hold whatever the most recent static getInbox call set, null
                        // included.
                        if (myDateFrom != null)
                            request.setDateFrom(myDateFrom!!)
                        if (myDateTo != null)
                            request.setDateTo(myDateTo!!)
                        if (myStatusList != null) {
                            request.setAllStatus(myStatusList!!)
                        }

                        // The server answer arrives as a separate Inbox object, and its contents
                        // are merged into this one.
                        inboxClient.getInbox(request, object : InboxCallback(context) {
                            override fun onSuccess(inbox: Inbox) {
                                try {
                                    // New notifications are appended only if this Inbox already
                                    // has a list. An Inbox built from JSON without the
                                    // notifications key keeps a null list, and later pages are
                                    // then not stored in it.
                                    if (inbox.notifications != null && this@Inbox.notifications != null) {
                                        this@Inbox.notifications?.addAll(inbox.notifications!!)
                                    }
                                    // Paging fields are replaced by those of the newest answer, so
                                    // page moves forward and the next call to getNextPage asks for
                                    // the page after it.
                                    this@Inbox.lastAccess = inbox.lastAccess
                                    this@Inbox.count = inbox.count
                                    this@Inbox.page = inbox.page
                                    this@Inbox.pageSize = inbox.pageSize
                                    this@Inbox.totalPages = inbox.totalPages
                                    // The flag is cleared before the caller is told, so the caller
                                    // may call getNextPage again from inside onSuccess.
                                    isRequestingPage = false

                                    if (callback != null) {
                                        // The caller gets this merged Inbox together with only the
                                        // notifications of the page just fetched.
                                        callback.onSuccess(this@Inbox, inbox.notifications)
                                    }

                                } catch (exc: Exception) {
                                    if (callback != null) {
                                        callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                                    }
                                }

                            }

                            override fun onError(error: Error) {
                                // Only an error whose code has errorId 401 triggers a token
                                // refresh. Errors without an errorCode, or with any other id, go
                                // straight to onFail.
                                val errorId: Int? = error.errorCode?.errorId
                                // 401: refresh the auth token and retry the request
                                if (errorId != null && errorId == 401) {
                                    // The token refresh and the retry run at most once. A 401 on
                                    // the retry is passed to onFail instead of refreshing again.
                                    generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                        override fun onSuccess(token: String) {
                                            PreferenceUtils.setAuthToken(context, token)
                                            // The flag stays set until the retry answers.
                                            InboxClient().getInbox(request, object : InboxCallback(context) {
                                                // Merges the retried page into this Inbox in the
                                                // same way as the first-attempt success branch
                                                // above.
                                                override fun onSuccess(inbox: Inbox) {
                                                    try {
                                                        if (inbox.notifications != null && this@Inbox.notifications != null) {
                                                            this@Inbox.notifications?.addAll(inbox.notifications!!)
                                                        }
                                                        this@Inbox.lastAccess = inbox.lastAccess
                                                        this@Inbox.count = inbox.count
                                                        this@Inbox.page = inbox.page
                                                        this@Inbox.pageSize = inbox.pageSize
                                                        this@Inbox.totalPages = inbox.totalPages
                                                        isRequestingPage = false
                                                        if (callback != null) {
                                                            callback.onSuccess(this@Inbox, inbox.notifications)
                                                        }

                                                    } catch (exc: Exception) {
                                                        if (callback != null) {
                                                            callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                                                        }
                                                    }

                                                }

                                                // The flag must be cleared on every end path,
                                                // because a flag left set would turn every later
                                                // getNextPage call into a logged warning.
                                                override fun onError(error: Error) {
                                                    isRequestingPage = false
                                                    if (callback != null) {
                                                        callback.onFail(error)
                                                    }
                                                }

                                            })
                                        }

                                        // If the token cannot be made, the page request is not
                                        // retried, and the token error is passed to the caller as
                                        // is.
                                        override fun onError(error: Error) {
                                            isRequestingPage = false
                                            if (callback != null) {
                                                callback.onFail(error)
                                            }
                                        }
                                    })
                                } else {
                                    // The non-401 failure is handed to the caller before the flag
                                    // is cleared, so a getNextPage call made from inside this
                                    // onFail only logs a warning.
                                    if (callback != null) {
                                        callback.onFail(error)
                                    }
                                    isRequestingPage = false
                                }
                            }


                        })
                    } else {

                        // The flag was already set above, so it is cleared here even though no
                        // request was sent.
                        if (callback != null) {
                            callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                        }
                        isRequestingPage = false
                    }
                } else {
                    if (callback != null) {
                        // Reached when there is no further page, or when totalPages is still 0
                        // because count or pageSize was 0.
                        callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_PAGE_ERROR.errorId, ErrorUtils.INBOX_GET_PAGE_ERROR))
                    }
                    isRequestingPage = false
                }
            } else {
                // Nothing is returned to the caller here; the warning goes only to the SDK log.
                Log(TAG, context).w(ErrorUtils.INBOX_IS_REQUESTING_PAGE).writeLog()

            }

        } catch (exc: Exception) {
            if (callback != null) {
                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
            }
        }
    }

    /**
     * Method for modifying notifications status to: seen or read on the Inbox History attached.
     * @param[callback] Callback for managing Inbox result
     * @param[arrayListSendingIds] Array list of notifications ids from inbox
     * @param[status] The new status to modify
     */
    fun massiveEditNotifications(context: Context, arrayListSendingIds: ArrayList<Int>, status: InboxStatus, callback: InboxBaseCallback?) {
        // Sends one request that sets the same status on every given sending id. It does not
        // change the local notifications list, and no read flag is recomputed.
        try {
            // Needs both stored ids; otherwise the callback gets INBOX_EXTERNAL_ID_NO_REGISTERED
            // and nothing is sent.
            if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                val inboxClient = InboxClient()
                val inboxRequest = InboxPushRequest(context)
                // The ids list is passed to the request as given.
                inboxRequest.setSendingIds(arrayListSendingIds)
                inboxRequest.setStatus(status.status)

                // The server's JSON body is ignored; the caller's onSuccess gets no arguments.
                inboxClient.putInboxPush(inboxRequest, object : BaseCallback() {
                    override fun onSuccess(json: JSONObject?) {
                        if (callback != null) {
                            callback.onSuccess()
                        }

                    }

                    override fun onFail(error: Error) {

                        val errorId: Int? = error.errorCode?.errorId
                        // The same single refresh-and-retry rule as getNextPage: one new token,
                        // one more try with the same request object.
                        if (errorId != null && errorId == 401) {
                            generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                override fun onSuccess(token: String) {
                                    PreferenceUtils.setAuthToken(context, token)
                                    // A new InboxClient sends the unchanged request after the new
                                    // token has been stored in preferences.
                                    InboxClient().putInboxPush(inboxRequest, object : BaseCallback() {
                                        override fun onSuccess(json: JSONObject?) {
                                            if (callback != null) {
                                                callback.onSuccess()
                                            }
                                        }

                                        override fun onFail(error: Error) {
                                            if (callback != null) {
                                                callback.onFail(error)
                                            }

                                        }

                                    })
                                }

                                // If making the token fails, the edit is not retried, and the
                                // caller gets the token error.
                                override fun onError(error: Error) {
                                    if (callback != null) {
                                        callback.onFail(error)
                                    }
                                }

                            })

                        } else { // Error diferente a 401
                            if (callback != null) {
                                callback.onFail(error)
                            }
                        }
                    }

                })

            } else {
                if (callback != null) {
                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                }
            }

        } catch (exc: Exception) {
            // Only exceptions thrown while this method runs land here, such as one from building
            // the request.
            if (callback != null) {
                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
            }
        }

    }

    /**
     * Method for retrieving basic information on the Inbox Notification with the sending id in the Inbox History attached.
     * @param[callback] Callback for managing Inbox result
     * @param[sendingId] Sending id of the notification
     */
    fun getInfoFromNotification(context: Context, sendingId: Int, callback: InboxNotificationsCallback?) {

        // Fetches a single notification by sending id and marks it read locally when it was sent
        // before this Inbox's lastAccess. The local notifications list is not searched or updated.
        try {
            if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                val inboxClient = InboxClient()
                val request = InboxPushRequest(context)
                request.setSendingId(sendingId)

                // The id is sent to the server, and the answer may hold no notification, in which
                // case null is passed on to the caller.
                inboxClient.getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                    override fun onSuccess(inboxNotification: InboxNotification?) {

                        try {
                            if (inboxNotification != null) {
                                // Both values are compared as strings, so a sentAt that sorts
                                // before lastAccess marks the item read. An equal or later sentAt,
                                // or either value missing, leaves read as the server sent it.
                                if (inboxNotification.sentAt != null && lastAccess != null) {
                                    if (inboxNotification.sentAt!!.compareTo(lastAccess!!) < 0) {
                                        inboxNotification.read = true
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(inboxNotification)
                            }
                        } catch (exc: Exception) {
                            if (callback != null) {
                                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                            }
                        }

                    }

                    override fun onError(error: Error) {
                        // A 401 leads to one token refresh and one retry with the same request.
                        // Any other error goes straight to onFail.
                        val errorId: Int? = error.errorCode?.errorId
                        if (errorId != null && errorId == 401) {

                            generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                override fun onSuccess(token: String) {
                                    PreferenceUtils.setAuthToken(context, token)
                                    // The retry applies the same read check against lastAccess
                                    // before the result is handed on.
                                    InboxClient().getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                                        override fun onSuccess(inboxNotification: InboxNotification?) {

                                            try {
                                                // The safe call makes a null answer skip the check
                                                // and still reach callback.onSuccess with null.
                                                if (inboxNotification?.sentAt != null && lastAccess != null) {
                                                    if (inboxNotification.sentAt!!.compareTo(lastAccess!!) < 0) {
                                                        inboxNotification.read = true
                                                    }
                                                }
                                                if (callback != null) {
                                                    callback.onSuccess(inboxNotification)
                                                }
                                            } catch (exc: Exception) {
                                                if (callback != null) {
                                                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                                                }
                                            }
                                        }

                                        override fun onError(error: Error) {
                                            if (callback != null) {
                                                callback.onFail(error)
                                            }
                                        }

                                    })

                                }

                                // A failed token request ends the call with that error, and the
                                // notification is not fetched again.
                                override fun onError(error: Error) {
                                    if (callback != null) {
                                        callback.onFail(error)
                                    }
                                }

                            })

                        } else { // Error diferente a 401
                            if (callback != null) {
                                callback.onFail(error)
                            }
                        }
                    }

                })
            } else {
                if (callback != null) {
                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                }
            }

        } catch (exc: Exception) {
            // Failures from building or sending the request here are reported as
            // INBOX_GENERAL_ERROR through onFail.
            if (callback != null) {
                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
            }
        }

    }

    /**
     * Method for modifying the Inbox Notification status with the sending id in the Inbox History attached.
     * @param[callback] Callback for managing Inbox result
     * @param[sendingId] Sending id of the notification
     * @param[status] The new status to modify
     */
    fun modifyStatusFromNotification(context: Context, sendingId: Int, status: InboxStatus, callback: InboxNotificationsCallback?) {
        // Changes the status of one notification on the server and returns the updated item. The
        // answer gets the same local read check as getInfoFromNotification.
        try {
            if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                val inboxClient = InboxClient()
                val request = InboxPushRequest(context)
                request.setSendingId(sendingId)
                // The status is sent as the InboxStatus enum's status value, not as the enum
                // itself.
                request.setStatus(status.status)

                // The server's answer is taken as the new state of the notification, and nothing
                // in this Inbox's list is changed.
                inboxClient.putInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                    override fun onSuccess(inboxNotifications: InboxNotification?) {
                        try {
                            if (inboxNotifications != null) {
                                // A sentAt that sorts before lastAccess as a string sets read to
                                // true, whatever status was just sent.
                                if (inboxNotifications.sentAt != null && lastAccess != null) {
                                    if (inboxNotifications.sentAt!!.compareTo(lastAccess!!) < 0) {
                                        inboxNotifications.read = true
                                    }
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(inboxNotifications)
                            }
                        } catch (exc: Exception) {
                            if (callback != null) {
                                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                            }
                        }

                    }

                    override fun onError(error: Error) {
                        // As in the other calls, only errorId 401 leads to a new token and a
                        // single retry of the same request.
                        val errorId: Int? = error.errorCode?.errorId
                        if (errorId != null && errorId == 401) {

                            generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                override fun onSuccess(token: String) {
                                    PreferenceUtils.setAuthToken(context, token)
                                    // The same read check runs on the retried answer before it
                                    // reaches the caller.
                                    InboxClient().putInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                                        override fun onSuccess(inboxNotifications: InboxNotification?) {
                                            try {
                                                if (inboxNotifications != null) {
                                                    if (inboxNotifications.sentAt != null && lastAccess != null) {
                                                        if (inboxNotifications.sentAt!!.compareTo(lastAccess!!) < 0) {
                                                            inboxNotifications.read = true
                                                        }
                                                    }
                                                }
                                                if (callback != null) {
                                                    callback.onSuccess(inboxNotifications)
                                                }
                                            } catch (exc: Exception) {
                                                if (callback != null) {
                                                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                                                }
                                            }

                                        }

                                        override fun onError(error: Error) {
                                            if (callback != null) {
                                                callback.onFail(error)
                                            }
                                        }

                                    })
                                }

                                // The status change is not retried when the token cannot be made.
                                override fun onError(error: Error) {
                                    if (callback != null) {
                                        callback.onFail(error)
                                    }
                                }

                            })

                        } else { // Error diferente a 401
                            if (callback != null) {
                                callback.onFail(error)
                            }
                        }
                    }

                })

            } else {
                // The status is not changed when the device has no external id or device id
                // stored.
                if (callback != null) {
                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                }

            }

        } catch (exc: Exception) {
            if (callback != null) {
                callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
            }

        }
    }

    /**
     * State here is shared by every Inbox instance and by the static calls in the process.
     */
    companion object {

        /**
         * Each static getInbox call overwrites these three values, with null when no filter is
         * given. getNextPage then reads them on whichever instance calls it.
         */
        private var myDateFrom: String? = null
        private var myDateTo: String? = null
        private var myStatusList: Array<InboxStatus>? = null

        /**
         * Generates the token with the auth configuration to the server.
         * Calls the API with a POST request to generate the token to the server
         * using [InboxClient.postInboxAuth]
         * @param[callback] Callback for managing Inbox response such [InboxAuthenticationCallback.onSuccess]
         */
        fun generateAuthToken(context: Context, callback: InboxAuthenticationCallback?) {
            // Builds and posts the auth request, and hands the caller's callback to the client
            // unchanged, so the token or error comes back to it directly.
            try {
                val json: JSONObject
                // When the context implements InboxAuthListener, its authConfig becomes the
                // request body. Any other context sends an empty JSONObject.
                if (context is InboxAuthListener) {
                    json = context.authConfig
                } else {
                    json = JSONObject()
                }

                val inboxClient: InboxClient = InboxClient()
                val request: InboxAuthenticationRequest = InboxAuthenticationRequest(context)
                request.json = json

                // The other calls go through here when they get a 401; each stores the token it
                // gets with PreferenceUtils.setAuthToken.
                inboxClient.postInboxAuth(request, callback)
            } catch (exc: Exception) {
                if (callback != null) {
                    // Synchronous failures here are reported through onError as a general inbox error.
                    callback.onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                }
            }
        }

        /**
         * Requesting the counts of [InboxCounters]
         * Calls getInboxCounter
         * @param[callback] Callback for managing the Inbox response, such as
         * [InboxCountersCallback.onSuccess]
         * @see InboxCounters
         * @see InboxCountersCallback
         */
        fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
            // Reports the counters through the callback. Failures found before a request is sent
            // use onFail, while exceptions thrown here use onError.
            try {

                // Without both stored ids, no request is sent and onFail gets
                // INBOX_EXTERNAL_ID_NO_REGISTERED.
                if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                    val inboxClient: InboxClient = InboxClient()
                    val request = InboxCountersRequest(context)

                    inboxClient.getInboxCounter(request, object : InboxCountersCallback(context) {
                        // The counters object may be null and is passed on unchanged.
                        override fun onSuccess(inboxCounters: InboxCounters?) {
                            if (callback != null) {
                                callback.onSuccess(inboxCounters)
                            }
                        }

                        override fun onError(error: Error) {
                            val errorId: Int? = error.errorCode?.errorId
                            // Only errorId 401 refreshes the token; every other error goes to
                            // onFail.
                            if (errorId != null && errorId == 401) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onSuccess(token: String) {
                                        PreferenceUtils.setAuthToken(context, token)
                                        // The retry passes the caller's callback straight to the
                                        // client, so its answer, success or error, reaches the
                                        // caller without going through this wrapper.
                                        InboxClient().getInboxCounter(request, callback)
                                    }

                                    override fun onError(error: Error) {
                                        if (callback != null) {
                                            callback.onFail(error)
                                        }
                                    }

                                })
                            } else {
                                if (callback != null) {
                                    callback.onFail(error)
                                }
                            }
                        }

                    })

                } else {
                    if (callback != null) {
                        callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                    }
                }

            } catch (exc: Exception) {
                if (callback != null) {
                    // Unlike the instance methods, this catch reports through onError.
                    callback.onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                }
            }

        }

        /**
         * Requests the Inbox History from the server, starting at the first page.
         */
        fun getInbox(context: Context, callback: InboxCallback?) {
            // The page is 0, and pageSize and the filters are null. Null filters also clear the
            // shared filters set by an earlier call.
            getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * Requests the Inbox History from the server.
         * *Important*
         * In webhook auth mode the context must implement [InboxAuthListener].
         * @see Inbox
         * @see InboxCallback
         * @see InboxNextPageCallback
         * @param[page] Page of the Inbox History to request
         * @param[pageSize] Page size of the Inbox History to request
         * @param[dateFrom] Start of the search
         * @param[dateTo] End of the search
         * @param[statusList] List of status
         * @param[callback] Callback for managing the Inbox response, such as [InboxCallback.onSuccess]
         */
        fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?, dateTo: String?, statusList: Array<InboxStatus>?, callback: InboxCallback?) {
            // Fetches one page of inbox history, stores the filters for later getNextPage calls,
            // and passes the built Inbox to the caller. An answer whose count is 0 is reported as
            // a failure.
            try {
                // In webhook auth mode, a context that does not implement InboxAuthListener throws
                // here. The catch below turns that into callback.onError with INBOX_GENERAL_ERROR,
                // so the exception never reaches the caller.
                if (PreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.mode) {
                    if (context !is InboxAuthListener) {
                        throw RuntimeException(context.toString() + " must implement InboxAuthListener")
                    }
                }

                // Without both stored ids, nothing is sent and the filters from any earlier call
                // stay as they were.
                if (PreferenceUtils.getExternalId(context) != null && PreferenceUtils.getDeviceId(context) != null) {
                    val inboxClient = InboxClient()
                    val request = InboxPushRequest(context)
                    // A null page or pageSize leaves the request's own default, which this code
                    // does not set.
                    if (page != null)
                        request.setPage(page)
                    if (pageSize != null)
                        request.setPageSize(pageSize)
                    // The filters are stored before the request is sent, so they change even if
                    // this request then fails.
                    myDateFrom = dateFrom
                    myDateTo = dateTo
                    myStatusList = statusList
                    if (dateFrom != null) {
                        request.setDateFrom(dateFrom)
                    }
                    if (dateTo != null) {
                        request.setDateTo(dateTo)
                    }
                    if (statusList != null) {
                        request.setAllStatus(statusList)
                    }

                    // The Inbox passed to onSuccess has been parsed from the server JSON, so its
                    // paging fields decide what getNextPage can fetch next.
                    inboxClient.getInbox(request, object : InboxCallback(context) {
                        override fun onSuccess(inbox: Inbox) {
                            // A count of 0 is turned into onFail with INBOX_EMPTY and code
                            // INBOX_GET_PAGE_ERROR, even though the request worked.
                            if (!inbox.count.equals(0)) {
                                if (callback != null) {
                                    callback.onSuccess(inbox)
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_PAGE_ERROR.errorId, ErrorUtils.INBOX_EMPTY))
                                }
                            }
                        }

                        override fun onError(error: Error) {
                            val errorId: Int? = error.errorCode?.errorId
                            // The same one-time refresh for errorId 401 as the other calls; other
                            // errors go to onFail.
                            if (errorId != null && errorId == 401) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onSuccess(token: String) {
                                        PreferenceUtils.setAuthToken(context, token)
                                        // The retry hands the caller's callback straight to the
                                        // client, with the same request and filters as the first
                                        // attempt.
                                        InboxClient().getInbox(request, callback)
                                    }

                                    // A failed token request ends the call with that error, and
                                    // the inbox is not fetched.
                                    override fun onError(error: Error) {
                                        if (callback != null) {
                                            callback.onFail(error)
                                        }
                                    }

                                })

                            } else { // Error diferente a 401
                                if (callback != null) {
                                    callback.onFail(error)
                                }
                            }
                        }

                    })

                } else {
                    if (callback != null) {
                        callback.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.errorId, ErrorUtils.INBOX_EXTERNAL_ID_NO_REGISTERED))
                    }
                }

            } catch (exc: Exception) {
                // Exceptions thrown here, including the webhook check above, reach the caller
                // through onError, not onFail.
                if (callback != null) {
                    callback.onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.errorId, exc.localizedMessage))
                }
            }
        }
    }
}
