package com.oblazo.android.inapp.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppCallback;

/**
 * OblazoApi client class to manage the calls to actualize a statistic,
 * and this made a get request to do the campaign from an InApp message with
 * the associated View.
 */
public class InAppClient extends BaseClient {

    private static final String TAG = "[IND]InAppApi.Client";

    /** This variable is a string that contains the URL base for the InApp endpoint.*/
    private final static String URL_INAPP_BASE = "https://inapp-api.sdk-vendor.example/v1";
    
    /** This variable is a string that contains the endpoint for the campaign.*/
    private static final String ENDPOINT_CAMPAIGN_INAPP = "/campaign/{tag}";
    private static final String ENDPOINT_EVENT_INAPP = "/event/inApp";

     /**
     * This method allows to get the API INAPP URL, without a trailing slash.
      *
     * @param context {@link Context} Application's context.
     */
    private static String getApiURL(final Context context) {
        // A URL stored in preferences takes precedence over the built-in base.
        String netApiURL = PreferenceUtils.getInAppApiURL(context) != null? PreferenceUtils.getInAppApiURL(context) : URL_INAPP_BASE;
        // One trailing slash is stripped so that joining it with an endpoint starting with "/"
        // never gives a double slash.
        return "/".equals(netApiURL.substring(netApiURL.length() - 1)) ? netApiURL.substring(0, netApiURL.length() - 1) : netApiURL;
    }


    /**
     * Make a get request to process the campaign from an InApp message to manage it.
     * @param campaignAppRequest {@link CampaignInAppRequest} Get request to get the InApp modal.
     * @param inAppCallback {@link InAppCallback} Callback to check the response of the get request.
     */
    public static void getInAppCampaign(final CampaignInAppRequest campaignAppRequest,
                                        @Nullable final InAppCallback inAppCallback) {
        // The {tag} placeholder is left in the path for the request to fill in from the request
        // parameters.
        BaseClient.get(getApiURL(campaignAppRequest.getContext()) + ENDPOINT_CAMPAIGN_INAPP, campaignAppRequest.getCampaignInAppRequest(), new InAppResponse(campaignAppRequest.getContext(),inAppCallback));
    }

    /**
     * Make a post request with the statistics from an InApp message to update the API database
     * @param requestEvent {@link EventInAppRequest} Post request with the InApp modal statistics.
     */
    public static void postEventRequest(final EventInAppRequest requestEvent) {
        // Events are posted without a callback, so their result is never reported.
        BaseClient.post(getApiURL(requestEvent.getContext()) + ENDPOINT_EVENT_INAPP, requestEvent.EventPostInAppRequest(),null);
    }
}
