/*
 * Handles wifi scan broadcasts by getting the WifiManager from the application context, then
 * branching on the results-updated extra into a success or a failure path that both read the
 * manager's scan results.
 */
@file:JvmName("WifiReceiverKt")

package com.oblazo.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

const val TAG = "WifiReceiver"

/**
 * Broadcast receiver implementation that manage the android wifi events
 * */
internal class WifiReceiver : BroadcastReceiver() {

    /**
     * Reassigned on every broadcast so both scan handlers read from the manager fetched for the
     * latest context.
     */
    private var wifiManager: WifiManager? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        wifiManager =
            context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val success: Boolean? = intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
        // A missing intent, or an absent extra that reads as false, takes the failure path.
        if (intent != null && success != null && success) {
            scanSuccess()
        } else {
            scanFailure()
        }
    }

    private fun scanSuccess() {
        val ignored = wifiManager?.scanResults
    }

    private fun scanFailure() {
        val ignored = wifiManager?.scanResults
    }
}
