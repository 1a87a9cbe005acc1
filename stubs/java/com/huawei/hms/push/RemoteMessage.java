/*
 * Stand-in for Huawei HMS' RemoteMessage (HMS is not served here): a push message read from a
 * Bundle with the keys from, to and data.
 */
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("to");
    }

    public String getData() {
        return bundle.getString("data");
    }
}
