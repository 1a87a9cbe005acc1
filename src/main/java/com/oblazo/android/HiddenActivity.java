package com.oblazo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONArray;

/**
 * Activity without layout started by a tap on a push: it sends the click event, subscribes the
 * action's topics, opens the action and finishes.
 */
public class HiddenActivity extends Activity {

    private static final String TAG = "[IND]HiddenActivity";

    public static final String EXTRA_PUSH_ID = "StatisticService.EXTRA_PUSH_ID";
    public static final String EXTRA_CLICKED_BUTTON = "StatisticService.EXTRA_CLICKED_BUTTON";
    public static final String EXTRA_INTENT_ACTION = "StatisticService.EXTRA_INTENT_ACTION";
    public static final String EXTRA_ACTION_TOPICS = "StatisticService.EXTRA_ACTION_TOPICS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            EventRequest request = new EventRequest(this);
            // A missing push id is read as 0 and posted as the text "0".
            request.setPushId(String.valueOf(intent.getIntExtra(EXTRA_PUSH_ID, 0)));
            // Also 0 when the extra is missing.
            request.setClickedButton(intent.getIntExtra(EXTRA_CLICKED_BUTTON, 0));
            request.setEventType("click");
            // Sent first, so the click is reported even when the topics or the action below fail.
            Client.postEventPush(request);

            if (intent.hasExtra(EXTRA_ACTION_TOPICS)) {
                // The extra must hold a JSON array of strings. Anything else throws into the
                // catch, and the action below is then not opened.
                JSONArray topicsJson = new JSONArray(intent.getStringExtra(EXTRA_ACTION_TOPICS));
                String[] topics = new String[topicsJson.length()];
                for (int i = 0; i < topics.length; i++) {
                    topics[i] = topicsJson.getString(i);
                }
                Oblazo.topicsSubscribe(this, topics, null);
            }

            Intent action = intent.getParcelableExtra(EXTRA_INTENT_ACTION);
            if (action != null) {
                // As in StatisticInAppService, the app's launcher activity opens when nothing
                // resolves the action.
                if (action.resolveActivity(getPackageManager()) == null) {
                    action = getPackageManager().getLaunchIntentForPackage(getPackageName());
                }
                startActivity(action);
            }
        } catch (Exception e) {
            new Log(TAG, this).e(e.getLocalizedMessage()).writeLog();
        }
        // Outside the try, so the activity closes even after a failure.
        finish();
    }
}
