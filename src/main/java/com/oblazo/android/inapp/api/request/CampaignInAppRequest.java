/*
 * Builds the request for one campaign. The constructor reads the device id from preferences, and
 * setInAppId stores the value for the path placeholder. getCampaignInAppRequest must then be
 * called to write the path entry and the query string onto the inherited request fields.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

public class CampaignInAppRequest extends BaseRequest {

    private String inAppId;
    private String deviceId;
    private final String tag = "{tag}";
    private int resource;

    public CampaignInAppRequest(Context context) {
        super(context);
        this.deviceId = PreferenceUtils.getDeviceId(context);
    }

    public BaseRequest getCampaignInAppRequest() {
        path.put(tag, inAppId);
        params = createQueryString();
        return this;
    }

    //Query String

    private String createQueryString() {
        // With a device id of abc, the result is deviceId=abc.
        StringBuilder builder = new StringBuilder();
        builder.append("deviceId=")
                .append(deviceId);
        return builder.toString();
    }


    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
