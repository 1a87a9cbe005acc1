/*
 * Fills the query string for the application listing request, picking the platform from the device
 * services available and saving that choice in preferences.
 */
package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.ServiceUtils;

public class ApplicationRequest extends BaseRequest {

    public ApplicationRequest(Context context) {
        super(context);
    }

    /**
     * Petición get de application/all
     */
    public ApplicationRequest getApplicationRequest() {
        // Harmony wins only when Google services are missing, so a device with both reports
        // platform=android.
        if (!ServiceUtils.isGoogleServicesEnabled(context) && ServiceUtils.isHarmonyEnabled(context)){
            PreferenceUtils.setHarmonyEnabled(context, true);
            params = "platform=harmony";
        } else {
            PreferenceUtils.setHarmonyEnabled(context, false);
            params = "platform=android";
        }
        return this;
    }

}
