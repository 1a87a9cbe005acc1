package com.oblazo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblazo.android.Configuration;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.utils.ServiceUtils;

import org.json.JSONObject;

/**
 * Broadcast receiver
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Any broadcast routed here fetches the application configuration and registers services
     * again; the action is not checked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Client.getApplicationAll(new ApplicationRequest(context), new BaseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Services are registered only after a successful fetch; on failure nothing is
                // registered and nothing is retried here.
                Configuration configuration = new Configuration(data);
                ServiceUtils.registerServices(context, null, configuration);
            }

            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {
            }
        });
    }
}
