package com.oblazo.android;

import android.app.Activity;

import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;
import com.oblazo.android.models.Topic;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.BackendServer;

/**
 * The README's example: an app's Activity initializes the SDK against the backend stand-in,
 * subscribes a topic and sends a custom event. Run it with mvn -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Host.start has to come before init. It sets the process-wide HTTPS socket factory that
        // trusts the server's certificate, and it installs the keystore provider.
        BackendServer server = Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is stored before init, as Host.register does, so it is already in place when
        // the SDK starts.
        Host.storeFirebaseToken(activity, "example-fcm-token");
        CompletableFuture<String> done = new CompletableFuture<>();

        Oblazo.init(activity, Host.configuration(server, "app-basic"), new InitCallBack(activity) {
            @Override
            public void onNewUserRegistered(Device device) {
                System.out.println("registered device " + device.getDeviceId());
                // A first start and later starts both go on to subscribe, so either path reaches
                // the custom event.
                subscribe();
            }

            @Override
            public void onOblazoInitialized(Permission[] permissions, Device device) {
                System.out.println("initialized device " + device.getDeviceId());
                subscribe();
            }

            @Override
            public void onErrorInitialized(Error error) {
                System.out.println("init failed: " + error.getErrorMessage());
                done.complete("failed");
            }

            private void subscribe() {
                Oblazo.topicsSubscribe(activity, new String[]{"news"}, new TopicsCallback() {
                    @Override
                    public void onSuccess(Topic[] topics) {
                        for (Topic topic : topics) {
                            System.out.println("topic " + topic.getCode() + " subscribed: " + topic.isSubscribed());
                        }
                        sendEvent();
                    }

                    @Override
                    public void onFail(Error error) {
                        System.out.println("subscribe failed: " + error.getErrorMessage());
                        // A failed subscription still sends the event. That way done is completed
                        // on every path, not only on success.
                        sendEvent();
                    }
                });
            }

            private void sendEvent() {
                Oblazo.sendCustomEvent(activity, "example_opened", new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        System.out.println("custom event sent");
                        done.complete("sent");
                    }

                    @Override
                    public void onFail(Error error) {
                        System.out.println("custom event failed: " + error.getErrorMessage());
                        done.complete("failed");
                    }
                });
            }
        });
        // This keeps the test alive until a callback completes done. It throws TimeoutException
        // after ten seconds.
        Host.await(done);
    }
}
