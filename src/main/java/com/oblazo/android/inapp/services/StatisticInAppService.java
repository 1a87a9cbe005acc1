/*
 * Records a statistics event for an in-app message on the IntentService's worker thread, then
 * optionally opens the screen tied to that message. Intents without an in-app id extra are
 * ignored. Otherwise the id and any event type, clicked button and last version id extras are
 * copied into an EventInAppRequest, which is posted through InAppClient. After that, an attached
 * action intent is launched. If nothing resolves it, the app's own launch intent is started
 * instead.
 */
package com.oblazo.android.inapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.EventInAppRequest;

public class StatisticInAppService extends IntentService {

    private static final String TAG = "StatisticInAppService";

    public static final String EXTRA_INAPP_ID = "StatisticInAppService.EXTRA_INAPP_ID";
    public static final String EXTRA_EVENT_TYPE = "StatisticInAppService.EXTRA_EVENT_TYPE";
    public static final String EXTRA_CLICKED_BUTTON = "StatisticInAppService.EXTRA_CLICKED_BUTTON";
    public static final String EXTRA_INTENT_ACTION = "StatisticInAppService.EXTRA_INTENT_ACTION";
    public static final String EXTRA_LAST_VERSION_ID = "StatisticInAppService.EXTRA_LAST_VERSION_ID";

    public StatisticInAppService() {
        super("StatisticInAppService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(EXTRA_INAPP_ID)) {
            int inAppId = intent.getIntExtra(EXTRA_INAPP_ID, 0);

            // Defaults apply when an extra is absent. For example, an intent carrying only the
            // in-app id sends event type "click", button "content" and version 0.
            String eventType = "click";
            String clickedButton = "content";
            int lastVersionId = 0;

            if (intent.hasExtra(EXTRA_EVENT_TYPE)) {
                eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
            }

            if (intent.hasExtra(EXTRA_LAST_VERSION_ID)) {
                lastVersionId = intent.getIntExtra(EXTRA_LAST_VERSION_ID, 0);
            }

            if (intent.hasExtra(EXTRA_CLICKED_BUTTON)) {
                clickedButton = intent.getStringExtra(EXTRA_CLICKED_BUTTON);
            }

            EventInAppRequest eventInAppRequest = new EventInAppRequest(getApplicationContext());
            eventInAppRequest.setInAppId(inAppId);
            eventInAppRequest.setLastVersionId(lastVersionId);
            eventInAppRequest.setEventType(eventType);
            eventInAppRequest.setClickedButton(clickedButton);

            // The event is posted before any launch is tried, so it goes out even when the launch
            // below fails.
            InAppClient.postEventRequest(eventInAppRequest);

            if (intent.hasExtra(EXTRA_INTENT_ACTION)) {
                try {
                    Intent intentOnPress = intent.getParcelableExtra(EXTRA_INTENT_ACTION);
                    // The flag is added because the activity is started from a service context,
                    // which has no task of its own.
                    intentOnPress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A null result means no installed activity handles the intent, so the app's
                    // launcher entry is used in its place.
                    if (intentOnPress.resolveActivity(getPackageManager()) != null) {
                        startActivity(intentOnPress);
                    } else {
                        Context context = getApplicationContext();
                        Intent intentActivity = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
                        if (null != intentActivity) {
                            intentActivity.addCategory(Intent.CATEGORY_LAUNCHER);

                        }
                        context.startActivity(intentActivity);
                    }
                } catch (Exception e) {
                    // Any failure while reading or starting the action intent is printed here
                    // rather than thrown out of the service.
                    e.printStackTrace();
                }
            }
        }
    }
}
