package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;
import com.oblazo.android.models.Topic;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.BackendServer;

/** The app-facing jobs of Oblazo against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OblazoTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets the server that Host.start() returns.
        server = Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Completes with the device on success, with the error on failure. */
    private static class DeviceResult extends DeviceCallback {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        DeviceResult(Activity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(Device device) {
            result.complete(device);
        }

        @Override
        public void onFail(Error error) {
            result.complete(error);
        }
    }

    /**
     * Unlike the other results, this callback is built without an activity.
     */
    private static class TopicsResult extends TopicsCallback {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        @Override
        public void onSuccess(Topic[] topics) {
            result.complete(topics);
        }

        @Override
        public void onFail(Error error) {
            result.complete(error);
        }
    }

    /**
     * Completes with a Device for a new registration, with the permissions when the device was
     * already registered, and with the Error on failure. The future takes only the first
     * completion; a later call is ignored.
     */
    private static class InitResult extends InitCallBack {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        InitResult(Activity activity) {
            super(activity);
        }

        @Override
        public void onNewUserRegistered(Device device) {
            result.complete(device);
        }

        @Override
        public void onOblazoInitialized(Permission[] permissions, Device device) {
            result.complete(permissions);
        }

        @Override
        public void onErrorInitialized(Error error) {
            result.complete(error);
        }
    }

    /**
     * Returns a Device, a Permission[] or an Error, depending on the outcome. Callers cast it to
     * the type they expect.
     */
    private Object init(String appKey) throws Exception {
        InitResult callback = new InitResult(activity);
        Oblazo.init(activity, Host.configuration(server, appKey), callback);
        return Host.await(callback.result);
    }

    @Test
    public void initRegistersANewDeviceWithItsFirebaseTokenThenUpdatesIt() throws Exception {
        // The token is stored before init, so the new device is expected to carry it.
        Host.storeFirebaseToken(activity, "fcm-1");
        Device device = (Device) init("app-basic");
        assertEquals("fcm-1", device.getPushToken());
        String deviceId = device.getDeviceId();
        // The server record and the visit event may land after the callback, so both are polled.
        Host.eventually(() -> "fcm-1".equals(server.device(deviceId).optString("pushToken")));
        Host.eventually(() -> !server.events("visit").isEmpty());
        assertEquals(deviceId, server.events("visit").get(0).optString("deviceId"));

        // A second init with the same key reports the existing device's permissions instead of a
        // Device. It still logs a second visit.
        Permission[] permissions = (Permission[]) init("app-basic");
        assertEquals(2, permissions.length);
        assertEquals("push permission: granted", permissions[0].toString());
        assertEquals("location permission: denied", permissions[1].toString());
        Host.eventually(() -> server.events("visit").size() == 2);
    }

    @Test
    public void initFailsWhenThePlatformIsDisabledOrTheAppKeyUnknown() throws Exception {
        assertEquals("is not platform enabled", ((Error) init("app-disabled")).getErrorMessage());
        assertEquals(ErrorCode.PUSH_INITIALIZATION_ERROR, ((Error) init("no-such-app")).getErrorCode());
        // Neither failed init may leave a device id behind.
        assertNull(PreferenceUtils.getDeviceId(activity));
    }

    @Test
    public void deviceDisableAndEnableChangeTheServersFlag() throws Exception {
        String deviceId = Host.register(activity, server, "app-basic");

        DeviceResult disabled = new DeviceResult(activity);
        Oblazo.deviceDisable(activity, disabled);
        assertFalse(((Device) Host.await(disabled.result)).isEnabled());
        // Both the returned device and the server's stored flag must change.
        assertFalse(server.device(deviceId).getBoolean("enabled"));

        DeviceResult enabled = new DeviceResult(activity);
        Oblazo.deviceEnable(activity, enabled);
        assertTrue(((Device) Host.await(enabled.result)).isEnabled());

        DeviceResult got = new DeviceResult(activity);
        Oblazo.deviceGet(activity, got);
        Device device = (Device) Host.await(got.result);
        assertEquals(deviceId, device.getDeviceId());
        assertTrue(device.isEnabled());

        // A device holding the external apps installed here can be serialized, as into an Intent.
        Device withApps = new Device(activity, new JSONObject().put("externalApps", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "This app").put("androidCode", activity.getPackageName()))));
        assertEquals(1, withApps.getExternalApps().length);
        // Throws NotSerializableException if any field reachable from the device, the external
        // apps included, is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(withApps);
    }

    @Test
    public void deviceGetOfAnUnregisteredDeviceFails() throws Exception {
        // A null callback is accepted. The test waits for the stored app key instead of a
        // callback.
        Oblazo.init(activity, Host.configuration(server, "app-disabled"), null);
        Host.eventually(() -> "app-disabled".equals(PreferenceUtils.getAppKey(activity)));
        DeviceResult got = new DeviceResult(activity);
        Oblazo.deviceGet(activity, got);
        // The disabled app's init registered no device, so the lookup fails.
        assertEquals(ErrorCode.API_DEVICE_NOT_FOUND, ((Error) Host.await(got.result)).getErrorCode());
    }

    private Topic[] topics(Object result) {
        return (Topic[]) result;
    }

    /**
     * A code missing from the list throws instead of reading as unsubscribed.
     */
    private static boolean subscribed(Topic[] topics, String code) {
        for (Topic topic : topics) {
            if (topic.getCode().equals(code)) {
                return topic.isSubscribed();
            }
        }
        throw new AssertionError("no topic " + code);
    }

    @Test
    public void topicsAreListedSubscribedAndUnsubscribedByCodeAndByTopic() throws Exception {
        Host.register(activity, server, "app-basic");

        TopicsResult listed = new TopicsResult();
        Oblazo.topicsList(activity, listed);
        Topic[] all = topics(Host.await(listed.result));
        // The indexes below rely on the server's order: all[1] is expected to be sports, all[2] a
        // child of sports, all[3] the internal topic.
        assertEquals(4, all.length);
        assertEquals("sports", all[2].getParentCode());
        assertFalse(subscribed(all, "news"));

        TopicsResult byCode = new TopicsResult();
        Oblazo.topicsSubscribe(activity, new String[]{"news", "sports"}, byCode);
        assertTrue(subscribed(topics(Host.await(byCode.result)), "sports"));

        TopicsResult removed = new TopicsResult();
        // Both the Topic[] and the String[] overloads are exercised, for subscribe and for
        // unsubscribe.
        Oblazo.topicsUnsubscribe(activity, new Topic[]{all[1]}, removed);
        Topic[] after = topics(Host.await(removed.result));
        assertFalse(subscribed(after, "sports"));
        assertTrue(subscribed(after, "news"));

        TopicsResult byTopic = new TopicsResult();
        Oblazo.topicsSubscribe(activity, new Topic[]{all[3]}, byTopic);
        assertTrue(subscribed(topics(Host.await(byTopic.result)), "internal"));

        TopicsResult removedByCode = new TopicsResult();
        Oblazo.topicsUnsubscribe(activity, new String[]{"news"}, removedByCode);
        assertFalse(subscribed(topics(Host.await(removedByCode.result)), "news"));
    }

    @Test
    public void topicsFailForANullArrayAndAnUnknownCode() throws Exception {
        Host.register(activity, server, "app-basic");

        TopicsResult nullArray = new TopicsResult();
        // The cast picks the Topic[] overload; a bare null would be ambiguous between the two.
        Oblazo.topicsSubscribe(activity, (Topic[]) null, nullArray);
        assertEquals(ErrorCode.PUSH_TOPICS_ERROR, ((Error) Host.await(nullArray.result)).getErrorCode());

        TopicsResult unknown = new TopicsResult();
        // An unknown code comes back as API_PARAMETER_MISSING, not as a topics error.
        Oblazo.topicsSubscribe(activity, new String[]{"weather"}, unknown);
        assertEquals(ErrorCode.API_PARAMETER_MISSING, ((Error) Host.await(unknown.result)).getErrorCode());
    }

    @Test
    public void logInStoresTheExternalCodeAndLogOutClearsIt() throws Exception {
        String deviceId = Host.register(activity, server, "app-basic");
        // The stored external code is the HMAC of the app key and the user id, never the raw id.
        String externalCode = BackendServer.hmac("app-basic", "alice");

        DeviceResult loggedIn = new DeviceResult(activity);
        Oblazo.logIn(activity, "alice", loggedIn);
        Host.await(loggedIn.result);
        assertEquals(externalCode, PreferenceUtils.getExternalId(activity));
        assertEquals(externalCode, server.device(deviceId).getString("externalCode"));

        DeviceResult loggedOut = new DeviceResult(activity);
        Oblazo.logOut(activity, loggedOut);
        Host.await(loggedOut.result);
        assertNull(PreferenceUtils.getExternalId(activity));
        // Logging out removes the field rather than blanking it.
        assertFalse(server.device(deviceId).has("externalCode"));
    }

    @Test
    public void customEventReachesTheServerWithTheDeviceAndType() throws Exception {
        String deviceId = Host.register(activity, server, "app-basic");
        CompletableFuture<JSONObject> sent = new CompletableFuture<>();
        Oblazo.sendCustomEvent(activity, "cart_opened", new BaseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                sent.complete(data);
            }

            @Override
            public void onFail(Error error) {
                // Fails the await with the server's message instead of leaving it waiting.
                sent.completeExceptionally(new AssertionError(error.getErrorMessage()));
            }
        });
        Host.await(sent);
        JSONObject event = server.events("custom").get(0);
        assertEquals(deviceId, event.getString("deviceId"));
        assertEquals("cart_opened", event.getString("eventType"));
    }

    @Test
    public void requestsAnswerWithEveryExecutorType() throws Exception {
        String deviceId = Host.register(activity, server, "app-basic");
        for (ExecutorType type : ExecutorType.values()) {
            Oblazo.setExecutorType(activity, type);
            DeviceResult got = new DeviceResult(activity);
            Oblazo.deviceGet(activity, got);
            // The type name is the assertion message, so a failure names the executor type.
            assertEquals(type.name(), deviceId, ((Device) Host.await(got.result)).getDeviceId());
        }
    }
}
