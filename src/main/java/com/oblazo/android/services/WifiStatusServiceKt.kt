@file:JvmName("WifiStatusServiceKt")

package com.oblazo.android.services

/**
 * Log tag shared by the service package's top level code.
 */
const val TAG = "WifiStatusService"

const val ACTION_WIFI_STATUS = "action.WIFI_STATUS"

/**
 * The value the platform reports when the SSID cannot be read.
 */
const val UNKNOWNSSID = "<unknown ssid>"
