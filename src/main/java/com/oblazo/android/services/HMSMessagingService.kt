/*
 * Receives HMS push tokens and messages. A refreshed token is registered with the backend when it
 * is new and is then stored. A data message is parsed from JSON into a Push, and a notification is
 * shown only when the push's app key matches the stored one. That happens in an IO coroutine,
 * which first fetches the optional image. The fetched bitmap is kept in the image field, and
 * showNotification passes that field to PushNotificationHMS, so the field must be set before
 * showNotification runs.
 */
package com.oblazo.android.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.Push
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.models.PushNotificationHMS
import com.oblazo.android.utils.ServiceUtils
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The service to receive HMS push notifications
 * */

open class HMSMessagingService : HmsMessageService() {
    private val TAG = "[IND]HMSMessaging"
    var newPush: Push? = null
    /**
     * Shared between the download coroutine and showNotification, and overwritten for each
     * accepted message.
     */
    var image: Bitmap? = null

    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        Log.d(TAG, "Refreshed Huawei token: $refreshedToken")
        val context: Context? = applicationContext
        // Registers the token when none is stored yet or when a new one differs from the stored one.
        if (PreferenceUtils.getPushToken(context) == null || (refreshedToken != null && refreshedToken != PreferenceUtils.getPushToken(context))) {
            ServiceUtils.registerPushToken(context, refreshedToken)
        }
        // Stored after the registration check, because storing first would make the comparison
        // above always match and skip registration.
        PreferenceUtils.setPushToken(context, refreshedToken)
    }

    override fun onTokenError(ex: Exception?) {
        super.onTokenError(ex)

        com.oblazo.android.commons.utils.Log(TAG, applicationContext)
            .e(TAG + ex?.localizedMessage)
            .writeLog()
    }

    override fun onMessageReceived(newRemoteMessage: RemoteMessage?) {
        val context = applicationContext
        val log = com.oblazo.android.commons.utils.Log(TAG, context)
        if (newRemoteMessage != null) {
            log.d(("From: " + newRemoteMessage.from + " To: " + newRemoteMessage.to).trimIndent()).writeLog()
            val messageData: String? = newRemoteMessage.data
            if (messageData != null) {
                try {
                    val data = JSONObject(messageData)
                    // Indents the JSON by four spaces so the log shows the payload readably.
                    log.i("Data: " + data.toString(4)).writeLog()
                    newPush = Push(context, data)
                    newPush?.let { push ->
                        log.d("appKey: " + push.appKey).writeLog()
                        // Pushes with no app key, or with another app's key, are only logged and
                        // produce no notification.
                        if (push.appKey != null && push.appKey == PreferenceUtils.getAppKey(
                                context
                            )
                        ) {
                            GlobalScope.launch(Dispatchers.IO) {
                                // Cleared first so that a message without an image url doesn't
                                // show a picture left over from an earlier message.
                                image = null
                                push.image?.let {
                                    // Waits for the download to finish, so showNotification below
                                    // sees the finished bitmap rather than null.
                                    image = GlobalScope.async { getImage(it, log) }.await()
                                }
                                showNotification(applicationContext, push)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens a stream to the url and decodes it into a bitmap. A null url gives null. So does any
     * exception while connecting or decoding, after it is logged as a PUSH_RECEPTION_ERROR. Data
     * the decoder can't read also gives null.
     */
    suspend fun getImage(
        url: String?,
        log: com.oblazo.android.commons.utils.Log
    ): Bitmap? {
        var image: Bitmap? = null
        if (url != null) {
            try {
                val resUrl = URL(url)
                image = BitmapFactory.decodeStream(
                    resUrl.openStream()
                )
            } catch (e: Exception) {
                try {
                    log.e(
                        ErrorUtils.pushError(
                            ErrorCode.PUSH_RECEPTION_ERROR.errorId,
                            e.localizedMessage
                        )
                    ).writeLog()
                } catch (e: Exception) {
                    log.e(
                        ErrorUtils.pushError(
                            ErrorCode.PUSH_RECEPTION_ERROR.errorId,
                            e.localizedMessage
                        )
                    ).writeLog()
                }
            }
        }
        return image
    }

    /**
     * Subclasses can override this. The default builds an HMS notification with the bitmap last
     * stored in image, and PushNotificationHMS uses that bitmap only when the requested url is
     * this push's own image url.
     */
    protected open fun showNotification(context: Context?, push: Push?) {
        push?.let { PushNotificationHMS(it, image).showNotification(context) }
    }
}
