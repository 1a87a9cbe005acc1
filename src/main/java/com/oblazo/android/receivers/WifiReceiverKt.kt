@file:JvmName("WifiReceiverKt")

package com.oblazo.android.receivers

/**
 * Log tag for the wifi receiver; it is a top level constant in this package, separate from the
 * service package's own TAG.
 */
const val TAG = "WifiReceiver"
