package com.oblazo.android.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.services.WifiStatusService;
import com.oblazo.android.utils.FileUtils;

/**
 * Broadcast receiver
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static String TAG = AlarmReceiver.class.getSimpleName();

    public static final String ACTION_ALARM = TAG + ".Action.ALARM";

    public static final String ACTION_NETWORK_ALARM = TAG + ".Action.NETWORK_ALARM";

    /**
     * JobScheduler needs API 21, hence the annotation on the whole method.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log logger = new Log(TAG, context);
        String intentAction = intent.getAction();

        if (ACTION_ALARM.equals(intentAction)) {

            logger.i("Intent: action " + intent.getAction());

            // The partial wake lock keeps the CPU running while log files rotate, then is released
            // right after.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wl.acquire();
            FileUtils.logRotation(context);
            logger.i("AlarmReceiver ok");
            wl.release();
        }
        // Both actions are checked independently, so an intent matching neither does nothing.
        if (ACTION_NETWORK_ALARM.equals(intentAction)){
            ComponentName componentName = new ComponentName(context, WifiStatusService.class);
            // Job id 0 is fixed, so scheduling again replaces any pending job with the same id
            // instead of adding another.
            JobInfo.Builder builder = new JobInfo.Builder(0,componentName);
            // Runs between 30 and 60 seconds after the alarm: 30*1000 ms minimum, 60*1000 ms
            // deadline.
            builder.setMinimumLatency(30*1000); // wait at least
            builder.setOverrideDeadline(60*1000); // maximum delay
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }
}
