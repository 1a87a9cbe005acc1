/*
 * Runs as a job that reports changes in the wifi network and then sets an alarm for the next
 * check. The job acts only when network events and the wifi filter are both enabled and the update
 * interval is positive. It then compares the current SSID with the last stored one. On a change it
 * posts an update event saying whether the device is connected and to which network, and it stores
 * the new SSID. While those settings hold, it also schedules an AlarmReceiver network alarm for
 * the configured number of minutes later.
 */
@file:JvmName("WifiStatusServiceKt")

package com.oblazo.android.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.oblazo.android.api.Client
import com.oblazo.android.api.requests.EventRequest
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.receivers.AlarmReceiver

const val TAG = "WifiStatusService"

const val ACTION_WIFI_STATUS = "action.WIFI_STATUS"

const val UNKNOWNSSID = "<unknown ssid>"

@RequiresApi(21)
internal class WifiStatusService : JobService() {

    private var wifiManager: WifiManager? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        val context = applicationContext
        Log(TAG, context)
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var enabled = wifiManager != null
        enabled = enabled && PreferenceUtils.getNetworkEventsEnabled(context)
        enabled = enabled && PreferenceUtils.getWifiFilterEnabled(context)
        // A zero or negative interval disables the job, since the alarm delay below is derived
        // from it.
        enabled = enabled && PreferenceUtils.getNetworkUpdateMinutes(context) > 0
        if (enabled) {
            if (wifiManager?.connectionInfo?.ssid != null) {
                // Strips the quotes the platform puts around readable SSIDs, so a network shown as
                // "Home" is compared and stored as Home.
                var ssid: String = wifiManager!!.connectionInfo.ssid.replace("\"", "")

                // Only a change of SSID triggers an event, so repeated runs on the same network
                // post nothing.
                if (PreferenceUtils.getNetworkSSID(context) == null ||
                    PreferenceUtils.getNetworkSSID(context) != ssid
                ) {
                    val request = EventRequest(context)
                    request.setEventType("update")
                    if (wifiManager!!.connectionInfo.supplicantState != SupplicantState.DISCONNECTED) {
                        request.setNetworkConnected(true)
                        // The platform's placeholder for an SSID it can't read is no network name.
                        request.setNetworkSSID(if (ssid != UNKNOWNSSID) ssid else null)
                    } else {
                        request.setNetworkConnected(false)
                        request.setNetworkSSID(null)
                    }
                    // Stored even for the unknown placeholder or while disconnected, so the same
                    // state is not reported again on the next run.
                    PreferenceUtils.setNetworkSSID(context, ssid)
                    Client.postSendNetworkEvent(request, null)
                }
            }
            registerWifiAlarmService(context)
        }
        // The work above is done here (the event is posted on its own thread), so the job is over.
        return false
    }

    private fun registerWifiAlarmService(context: Context) {
        val log = Log(TAG, context)
        val alarm = context.getSystemService(ALARM_SERVICE) as AlarmManager
        val i = Intent(context, AlarmReceiver::class.java)
        i.action = AlarmReceiver.ACTION_NETWORK_ALARM
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so each
        // call replaces the pending alarm instead of adding another. FLAG_IMMUTABLE exists only
        // from M onward.
        val pi =
            PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        try {
            log.d("WiFi Status Service->registerWifiAlarmService")
            // The delay is the minutes times 60 times 1000 past now, so for example 15 minutes
            // sets the alarm 900000 ms ahead.
            alarm.set(
                AlarmManager.RTC_WAKEUP,
                (System.currentTimeMillis() + (PreferenceUtils.getNetworkUpdateMinutes(context) * 60 * 1000)),
                pi
            )
        } catch (npe: NullPointerException) {
            log.e(npe.toString())
        }
    }

    /**
     * Returning true asks the scheduler to reschedule the job if it is stopped before finishing.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

}
