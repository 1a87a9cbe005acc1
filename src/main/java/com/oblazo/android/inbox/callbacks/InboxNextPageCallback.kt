package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxNotification

/**
 * Callback of Inbox.getNextPage: the inbox with the new page appended, and the new notifications.
 */
abstract class InboxNextPageCallback(val context: Context) {

    /**
     * newNotifications may be null. The inbox passed in already holds the appended page.
     */
    abstract fun onSuccess(inbox: Inbox, newNotifications: ArrayList<InboxNotification>?)

    abstract fun onFail(error: Error)
}
