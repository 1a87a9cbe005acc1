package com.oblazo.android.inbox.callbacks

import android.content.Context
import com.oblazo.android.commons.models.Error

/**
 * Callback of the inbox calls that bring no data back.
 */
abstract class InboxBaseCallback(val context: Context) {

    /**
     * For calls without a result body; a failure arrives as an SDK Error.
     */
    abstract fun onSuccess()

    abstract fun onFail(error: Error)
}
