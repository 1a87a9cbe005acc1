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
     * Uses the bitmap supplied at construction for the push's own image url; any other url, or
     * none supplied, is loaded by the parent, which gives null when that fails.
     */
    override fun getImage(url : String?): Bitmap? {
        return if (image != null && url == push.image) {
            image
        } else {
            super.getImage(url)
        }
    }
}
