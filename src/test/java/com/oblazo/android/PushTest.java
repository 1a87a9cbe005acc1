package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.huawei.hms.push.RemoteMessage;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Topic;
import com.oblazo.android.receivers.GeofenceTransitionsReceiver;
import com.oblazo.android.services.HMSMessagingService;

import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.BackendServer;

/** Pushes from HMS shown as notifications, the token refresh, the tap, secured data, geofences. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer server;
    private Application app;
    private Activity activity;
    private NotificationManager manager;
    private HMSMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is created through Robolectric, so it has a context when messages arrive.
        service = Robolectric.buildService(HMSMessagingService.class).create().get();
    }

    /**
     * The app key must match the registered one; other keys are ignored, as the silent-messages
     * test shows.
     */
    private JSONObject push(int id) throws Exception {
        return new JSONObject().put("appKey", "app-basic").put("id", id).put("title", "Hello").put("body", "World");
    }

    /** Plays HMS delivering a message whose data is the push. */
    private void receive(Object push) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "hms");
        // The push travels as a JSON string under "data". A string that is not JSON is also tried,
        // in the silent-messages test.
        bundle.putString("data", push.toString());
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private Notification shown(int id) throws InterruptedException {
        // Notifications may be posted after receive returns, so this polls.
        Host.eventually(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void messageOfThisAppShowsItsNotificationWithImageLayoutsAndButtons() throws Exception {
        Host.register(activity, server, "app-basic");
        String image = server.base() + "/content/image.png";
        JSONObject action = new JSONObject().put("type", "url").put("url", "https://company.example/a");
        receive(push(1));
        receive(push(2).put("image", image).put("layout", "half_width")
                .put("buttons", new JSONArray().put(new JSONObject().put("label", "Yes").put("action", action))
                        .put(new JSONObject().put("label", "No").put("action", action))));
        receive(push(3).put("image", image).put("layout", "full_width"));
        receive(push(4).put("image", image).put("layout", "custom"));

        Notification plain = shown(1);
        assertEquals("Hello", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Notification half = shown(2);
        assertEquals(R.layout.notification_custom_half_width, half.contentView.getLayoutId());
        assertNotNull(half.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
        assertEquals(2, half.actions.length);
        assertEquals("No", half.actions[1].title.toString());
        assertEquals(R.layout.notification_custom_full_width, shown(3).contentView.getLayoutId());
        assertEquals(R.layout.notification_custom_big_content, shown(4).bigContentView.getLayoutId());
    }

    @Test
    public void iconAndImageEachShowInTheirPlaceAndAMissingImageStillShowsThePush() throws Exception {
        Host.register(activity, server, "app-basic");
        receive(push(10).put("icon", server.base() + "/content/anim.gif").put("image", server.base() + "/content/image.png"));
        // The image URL answers nothing, yet the push must still be shown.
        receive(push(11).put("image", server.base() + "/content/missing.png"));
        Notification both = shown(10);
        // The widths show which file landed where: 16 is the GIF used as the icon, 48 is the PNG
        // used as the picture.
        assertEquals(16, both.getLargeIcon().getBitmap().getWidth());
        assertEquals(48, both.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class).getWidth());
        assertEquals("Hello", shown(11).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void gifOfSeveralFramesIsAnimated() throws Exception {
        Host.register(activity, server, "app-basic");
        receive(push(5).put("image", server.base() + "/content/image.png").put("gif", server.base() + "/content/anim.gif"));
        Bitmap first = shown(5).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        // Waits until the picture differs from the first frame, which proves a later frame was
        // posted.
        Host.eventually(() -> {
            Bitmap now = shadowOf(manager).getNotification(5).extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
            return now != null && !now.sameAs(first);
        });
        manager.cancel(5);
    }

    @Test
    public void silentMessagesAndOtherAppsMessagesShowNothing() throws Exception {
        Host.register(activity, server, "app-basic");
        receive(push(6).put("silent", true));
        receive(push(7).put("appKey", "another-app"));
        receive("not a push");
        // There is nothing to wait on, so this sleeps. A notification posted after 500 ms would go
        // unnoticed.
        Thread.sleep(500);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsStoredAndSentWhenNoneIsStoredAndWhenItChanges() throws Exception {
        Oblazo.init(activity, Host.configuration(server, "app-basic"), null);
        Host.eventually(() -> PreferenceUtils.getDeviceId(activity) != null && !server.events("visit").isEmpty());
        String deviceId = PreferenceUtils.getDeviceId(activity);
        // init stored no token, so the first onNewToken covers the case where none is stored.
        assertNull(PreferenceUtils.getPushToken(activity));

        service.onNewToken("hms-token-1");
        // The token is stored before onNewToken returns; only the server update is polled.
        assertEquals("hms-token-1", PreferenceUtils.getPushToken(activity));
        Host.eventually(() -> "hms-token-1".equals(server.device(deviceId).optString("pushToken")));
        service.onNewToken("hms-token-2");
        assertEquals("hms-token-2", PreferenceUtils.getPushToken(activity));
        Host.eventually(() -> "hms-token-2".equals(server.device(deviceId).optString("pushToken")));
    }

    public static class TargetActivity extends Activity {
    }

    /** Plays the system on a tap: the PendingIntent starts HiddenActivity. */
    private HiddenActivity tap(PendingIntent pendingIntent) {
        // The system would start the saved intent on a tap, so the test checks that it targets
        // HiddenActivity.
        Intent hidden = shadowOf(pendingIntent).getSavedIntent();
        assertEquals(HiddenActivity.class.getName(), hidden.getComponent().getClassName());
        // Only create() runs; the test then checks that the activity finished itself.
        return Robolectric.buildActivity(HiddenActivity.class, hidden).create().get();
    }

    @Test
    public void tapOpensHiddenActivityWhichSendsTheClickSubscribesAndOpensTheAction() throws Exception {
        String deviceId = Host.register(activity, server, "app-basic");
        Oblazo.setDefaultActivity(activity, TargetActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, TargetActivity.class));
        Host.installBrowser(app);

        receive(push(8).put("action", new JSONObject().put("type", "app").put("topics", new JSONArray().put("news")))
                .put("buttons", new JSONArray().put(new JSONObject().put("label", "Read")
                        .put("action", new JSONObject().put("type", "url").put("url", "https://company.example/read")))));
        Notification notification = shown(8);
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        // HiddenActivity finishes after starting the default activity.
        assertTrue(tap(notification.contentIntent).isFinishing());
        assertEquals(TargetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Host.eventually(() -> server.events("push").size() == 1);
        JSONObject event = server.events("push").get(0);
        // pushId arrives as the string "8". clickedButton is 0 for a tap on the body and 1 for the
        // first button.
        assertEquals("8", event.getString("pushId"));
        assertEquals(0, event.getInt("clickedButton"));
        assertEquals("click", event.getString("eventType"));
        assertEquals(deviceId, event.getString("deviceId"));
        // The subscription comes from the "topics" of the push's action.
        Host.eventually(() -> server.device(deviceId) != null && subscribedToNews());

        tap(notification.actions[0].actionIntent);
        assertEquals("https://company.example/read", shadowOf(app).getNextStartedActivity().getDataString());
        Host.eventually(() -> server.events("push").size() == 2);
        assertEquals(1, server.events("push").get(1).getInt("clickedButton"));
    }

    @Test
    public void tapOfAnActionWithoutTypeOrDefaultActivityOpensThisAppsLauncher() throws Exception {
        // Started from the Application, the SDK has no default activity.
        Host.register(app, server, "app-basic");
        // This app's launcher and another app's, each also taking implicit intents.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        // The other app's launcher is added first, so a match on the first launcher alone would
        // start the wrong package.
        for (ComponentName launcher : new ComponentName[]{new ComponentName("com.example.other", "com.example.other.Main"),
                new ComponentName(app, TargetActivity.class)}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        }

        // The push's action has no type, and its button no action.
        receive(push(12).put("action", new JSONObject().put("destroy", true))
                .put("buttons", new JSONArray().put(new JSONObject().put("label", "Later"))));
        tap(shown(12).contentIntent);
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
    }

    private boolean subscribedToNews() {
        CompletableTopics topics = new CompletableTopics();
        Oblazo.topicsList(activity, topics);
        try {
            for (Topic topic : Host.await(topics.result)) {
                if (topic.getCode().equals("news")) {
                    return topic.isSubscribed();
                }
            }
        } catch (Exception e) {
            // Wraps the failure in an unchecked AssertionError so it can be thrown from this
            // boolean helper.
            throw new AssertionError(e);
        }
        return false;
    }

    private static class CompletableTopics extends TopicsCallback {
        final CompletableFuture<Topic[]> result = new CompletableFuture<>();

        @Override
        public void onSuccess(Topic[] topics) {
            result.complete(topics);
        }

        @Override
        public void onFail(Error error) {
            result.completeExceptionally(new AssertionError(error.getErrorMessage()));
        }
    }

    @Test
    public void securedDataIsSentWithTheDeviceAndDecryptedFromAPush() throws Exception {
        String deviceId = Host.register(activity, server, "app-secured");
        JSONObject device = server.device(deviceId);
        // Registering under the secured app must upload both fields.
        assertTrue(device.has("securedKey"));
        assertTrue(device.has("securedData"));

        // The server encrypts the data for this device. The push must decrypt back to the same
        // JSON text.
        JSONObject secured = server.securedPush(deviceId, "{\"balance\":42}");
        Push push = new Push(activity, new JSONObject().put("appKey", "app-secured").put("id", 9)
                .put("securedKey", secured.getString("securedKey")).put("securedData", secured.getString("securedData")));
        assertEquals("{\"balance\":42}", push.getSecuredData());
    }

    private Intent geofence() {
        return new Intent(app, GeofenceTransitionsReceiver.class).setAction(GeofenceTransitionsReceiver.ACTION_GEOFENCE);
    }

    @Test
    public void geofenceEnterShowsANotificationNamingBothGeofences() throws Exception {
        app.sendBroadcast(geofence().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{"home", "office"}));
        // Runs the queued broadcast on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        String body = shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The body names both request ids, in order.
        assertEquals("Estás cerca de home y de office.", body);

        app.sendBroadcast(geofence().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        shadowOf(Looper.getMainLooper()).idle();
        // An error event posts nothing, so the count stays at 1.
        assertEquals(1, shadowOf(manager).size());
    }
}
