package com.oblazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.oblazo.android.receivers.AlarmReceiver;
import com.oblazo.android.receivers.LocationReceiver;
import com.oblazo.android.receivers.WifiReceiver;
import com.oblazo.android.services.WifiStatusService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import host.BackendServer;

/** Location, network events, boot, log rotation and the wifi receiver, with Android played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The same permissions in the same order as ServiceUtils requests them; assertArrayEquals also
     * checks the order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private BackendServer server;
    private Application app;
    private Activity activity;
    private LocationManager locationManager;
    private AlarmManager alarmManager;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Sets time, elapsed realtime and accuracy, which the platform requires of a complete fix.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Registers on the app with location and network events, and grants the permission that init asks for. */
    private void registerAndGrantLocation(String provider) throws Exception {
        // Enabled before registering, so the provider is on when the updates are requested.
        shadowOf(locationManager).setProviderEnabled(provider, true);
        Host.register(activity, server, "app-location");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 50001 is ServiceUtils.LOCATION_PERMISSION_REQUEST. The permission was not granted yet,
        // so init had to ask.
        assertEquals(50001, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // Granted on the shadow before the result arrives, so the permission check passes when
        // location starts.
        shadowOf(app).grantPermissions(LOCATION);
        Oblazo.onRequestPermissionsResult(activity, 50001, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private void assertLocationEventsFrom(String provider) throws Exception {
        assertEquals(1, shadowOf(locationManager).getLocationRequests(provider).size());
        // 15 minutes, the app's location interval: 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000L, shadowOf(locationManager).getLocationRequests(provider).get(0).getIntervalMillis());
        shadowOf(locationManager).simulateLocation(fix(provider, 40.4168, -3.7038));
        Host.idleUntil(() -> server.events("location").size() == 1);
        JSONObject event = server.events("location").get(0);
        assertEquals(40.4168, event.getDouble("latitude"), 1e-6);
        assertEquals(-3.7038, event.getDouble("longitude"), 1e-6);

        // After the interval, a fix about 89 m away is under the app's 100 m and posts nothing, and
        // one 89 m on from it, 178 m from the posted one, posts the second event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        shadowOf(locationManager).simulateLocation(fix(provider, 40.4176, -3.7038));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a background post time to arrive before checking that none did.
        Thread.sleep(300);
        assertEquals(1, server.events("location").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        shadowOf(locationManager).simulateLocation(fix(provider, 40.4184, -3.7038));
        Host.idleUntil(() -> server.events("location").size() == 2);
        assertEquals(40.4184, server.events("location").get(1).getDouble("latitude"), 1e-6);
    }

    @Test
    public void locationPermissionIsAskedThenFarFixesArePostedThroughGoogle() throws Exception {
        registerAndGrantLocation(LocationManager.GPS_PROVIDER);
        assertLocationEventsFrom(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void locationRunsThroughHuaweiOnADeviceWithHmsWithoutGoogle() throws Exception {
        // Only com.huawei.hwid is installed, so Harmony is present and Google services are absent,
        // and ServiceUtils picks HMS.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        shadowOf(app.getPackageManager()).installPackage(hms);
        // Through HMS the requests are expected on the network provider, with nothing on GPS.
        registerAndGrantLocation(LocationManager.NETWORK_PROVIDER);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertLocationEventsFrom(LocationManager.NETWORK_PROVIDER);
    }

    @Test
    public void anotherRequestCodeOrADenialStartsNoLocationUpdates() throws Exception {
        Host.register(activity, server, "app-location");
        shadowOf(app).grantPermissions(LOCATION);
        // 123 is not the SDK's request code, so this result is ignored even though it grants.
        Oblazo.onRequestPermissionsResult(activity, 123, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // One denied permission is enough for nothing to start.
        Oblazo.onRequestPermissionsResult(activity, 50001, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private boolean wifiJobPending() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            // Jobs are matched by service class name, whatever their job id.
            if (job.getService().getClassName().equals(WifiStatusService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms are told apart by the action of their saved intent; null when none matches.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void networkAlarmSchedulesTheJobWhichPostsANewSsidAndSetsTheNextAlarm() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Host.register(activity, server, "app-location");
        // The network alarm broadcast sent by registerServices leads to this job being scheduled.
        Host.idleUntil(this::wifiJobPending);

        WifiStatusService job = Robolectric.buildService(WifiStatusService.class).create().get();
        // false means the scheduler keeps nothing running; the post finishes later, hence the
        // polling.
        assertFalse(job.onStartJob(null));
        Host.eventually(() -> server.events("network").size() == 1);
        JSONObject event = server.events("network").get(0);
        assertTrue(event.getBoolean("wifiConnected"));
        assertEquals("Home", event.getString("wifiSSID"));
        ShadowAlarmManager.ScheduledAlarm next = alarm(AlarmReceiver.ACTION_NETWORK_ALARM);
        // The next network alarm is about 30 minutes on: 30 * 60 * 1000 = 1800000 ms, with 10 s of
        // slack.
        assertEquals(System.currentTimeMillis() + 30 * 60 * 1000L, next.getTriggerAtMs(), 10_000);

        // The same SSID a second time posts nothing; only a change is sent.
        job.onStartJob(null);
        Thread.sleep(300);
        assertEquals(1, server.events("network").size());

        // An SSID the platform can't read is sent as none.
        shadowOf(wifi).setSSID(WifiManager.UNKNOWN_SSID);
        job.onStartJob(null);
        Host.eventually(() -> server.events("network").size() == 2);
        assertTrue(server.events("network").get(1).getBoolean("wifiConnected"));
        assertFalse(server.events("network").get(1).has("wifiSSID"));
    }

    @Test
    public void bootRegistersTheServicesAgain() throws Exception {
        // Granted before registering, so location starts without a permission request.
        shadowOf(app).grantPermissions(LOCATION);
        Host.register(activity, server, "app-location");
        Host.idleUntil(this::wifiJobPending);
        // Jobs and location updates are cleared, so only the boot broadcast can bring them back.
        // The PendingIntent matches the one in ServiceUtils (code 0, same class and action), so
        // removeUpdates finds it.
        jobScheduler.cancelAll();
        locationManager.removeUpdates(PendingIntent.getBroadcast(app, 0,
                new Intent(app, LocationReceiver.class).setAction(LocationReceiver.ACTION_LOCATION_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT));
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleUntil(() -> wifiJobPending() && !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void dailyAlarmRotatesTheLogFile() throws Exception {
        Host.register(activity, server, "app-basic");
        // The same name as FileUtils.LOG_FILE.
        File log = new File(app.getFilesDir(), "oblazo.log");
        Files.write(log.toPath(), "yesterday".getBytes(StandardCharsets.UTF_8));

        ShadowAlarmManager.ScheduledAlarm daily = alarm(AlarmReceiver.ACTION_ALARM);
        // INTERVAL_DAY is 86400000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        shadowOf(alarmManager).fireAlarm(daily);
        // The log is gone once it has been renamed to oblazo.log.1.
        Host.idleUntil(() -> !log.exists());
        assertEquals("yesterday", new String(Files.readAllBytes(new File(app.getFilesDir(), "oblazo.log.1").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wifiReceiverRunsOnTheScanResultsBroadcast() {
        Intent scan = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
        // The receiver must be registered for the scan results action. After sending, there is no
        // assertion; the test passes as long as handling the broadcast does not throw.
        assertTrue(shadowOf(app).getReceiversForIntent(scan).stream().anyMatch(receiver -> receiver instanceof WifiReceiver));
        app.sendBroadcast(scan);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
