/*
 * Stand-in for Huawei HMS' HmsInstanceId (HMS is not served here): the push token is made from
 * the app id and the package; an empty app id is refused as HMS refuses it.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("app id is empty");
        }
        return scope + ":" + appId + ":" + context.getPackageName();
    }
}
