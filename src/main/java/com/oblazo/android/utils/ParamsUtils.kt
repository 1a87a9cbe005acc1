package com.oblazo.android.utils

object ParamsUtils {

    /**
     * An app key counts as valid when it is present and not blank.
     */
    fun isValidated(appKey: String?): Boolean {
        // Null, empty and whitespace-only keys are all rejected.
        return appKey != null && appKey.isNotBlank()
    }
}
