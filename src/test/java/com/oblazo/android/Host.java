package com.oblazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Device;

import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import host.AndroidKeyStoreProvider;
import host.BackendServer;

/**
 * The host's part of a run: starts the backend stand-in, trusts its certificate, installs the
 * keystore stand-in, and builds the Configuration an app would give, pointed at the server.
 */
public final class Host {

    public static final String SENDER_ID = "sender-1";

    private Host() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading null creates an empty keystore, so the server's certificate is the only one
        // trusted.
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", server.keyStore().getCertificate("backend"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        // This is a process-wide default and applies to every HttpsURLConnection opened
        // afterwards. Each call replaces the one before it, so every test trusts only its own
        // server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        AndroidKeyStoreProvider.install();
        return server;
    }

    public static Configuration configuration(BackendServer server, String appKey) {
        // All three API URLs point at one base, so a single server answers init, in-app and inbox
        // requests.
        return new Configuration.Builder(appKey, SENDER_ID)
                .setApiUrl(server.base())
                .setInAppApiUrl(server.base())
                .setInboxApiUrl(server.base())
                .build();
    }

    /** Installs a browser, so that https VIEW intents resolve as on a device. */
    public static void installBrowser(Context context) throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Plays the Firebase SDK, which keeps the device's FCM token in its own preferences. */
    public static void storeFirebaseToken(Context context, String token) {
        // commit writes synchronously, so the token is stored before the caller's next step. The
        // key carries SENDER_ID, the same sender id that configuration hands to the Builder, so
        // changing one means changing both.
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + SENDER_ID + "|*", "{\"token\":\"" + token + "\"}").commit();
    }

    /**
     * Registers a new device as an app does on its first start, and waits until the server has its
     * push token and its visit, so that no request of the start is still under way.
     *
     * @return the new device's id
     */
    public static String register(Context context, BackendServer server, String appKey) throws Exception {
        // Each app key gets its own token, e.g. "fcm-app-basic".
        storeFirebaseToken(context, "fcm-" + appKey);
        CompletableFuture<Device> registered = new CompletableFuture<>();
        Oblazo.init(context, configuration(server, appKey), new InitCallBack(context) {
            @Override
            public void onNewUserRegistered(Device device) {
                registered.complete(device);
            }

            @Override
            public void onErrorInitialized(Error error) {
                registered.completeExceptionally(new AssertionError(error.getErrorMessage()));
            }
        });
        String deviceId = await(registered).getDeviceId();
        // Waiting on the server's own state means later assertions on server.events are not mixed
        // with the requests of the start.
        eventually(() -> server.device(deviceId).has("pushToken") && !server.events("visit").isEmpty());
        // The id may reach preferences after the callback. Later calls that read it must not run
        // before then.
        eventually(() -> deviceId.equals(PreferenceUtils.getDeviceId(context)));
        return deviceId;
    }

    /** The value a callback completes the future with, waiting at most ten seconds. */
    public static <T> T await(CompletableFuture<T> future) throws Exception {
        // Gives TimeoutException after ten seconds, or ExecutionException wrapping the
        // AssertionError of a failing callback.
        return future.get(10, TimeUnit.SECONDS);
    }

    /** Like eventually, running what the main looper holds before each look. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        eventually(() -> {
            // Main-thread work posted by background calls only runs when the main looper is idled.
            // Idling before each look lets that work advance while the loop waits.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Waits at most ten seconds for a condition that a background call makes true. */
    public static void eventually(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after a false look, so a condition that is already true
        // returns at once. Polling every 20 ms gives about 500 looks in ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
