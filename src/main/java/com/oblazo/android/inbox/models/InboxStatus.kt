/*
 * Three notification statuses; InboxNotification keeps a status only when it matches one.
 */
package com.oblazo.android.inbox.models

enum class InboxStatus(val status: String)  {

    SENT("sent"),
    CLICK("click"),
    DELETED("deleted")

}
