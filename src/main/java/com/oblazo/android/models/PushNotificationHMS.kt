package com.oblazo.android.models

import android.graphics.Bitmap
import com.oblazo.android.commons.models.Push

/**
 * Push notification model class for HMS
 * @param push that contains all the push information
 * @param image optional image bitmap
 * */

internal class PushNotificationHMS(private val push: Push, private val image: Bitmap?) :
    PushNotification(push) {

    /**
     * Prefers the bitmap supplied at construction and only falls back to the parent's loading from
     * the url when none was given.
     */
    override fun getImage(url : String?): Bitmap {
        return if (image != null) {
            image
        } else {
            super.getImage(url)
        }
    }
}
