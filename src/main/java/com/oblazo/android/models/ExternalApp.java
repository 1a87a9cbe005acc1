package com.oblazo.android.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type ExternalApp.
 */
public class ExternalApp implements Serializable {

    private final static String JSON_ID = "id";
    private final static String JSON_NAME = "name";
    private final static String JSON_ANDROID_CODE = "androidCode";

    /**
     * The constant TAG.
     */
    private final static String TAG = "[IND]ExternalApps";

    private int id;
    private String name;
    private String androidCode;

    /**
     * Instantiates a new External app.
     *
     * @param id          the id
     * @param name        the name
     * @param androidCode the android code
     */
    public ExternalApp(int id, String name, String androidCode) {
        this.id = id;
        this.name = name;
        this.androidCode = androidCode;
    }

    /**
     * Instantiates a new External app.
     *
     * @param jsonObj the json obj
     */
    public ExternalApp(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                if (jsonObj.has(JSON_ID)) {
                    // The id may arrive as a string or a number. A non-numeric string throws
                    // NumberFormatException, which the catch below does not handle.
                    if (jsonObj.get(JSON_ID) instanceof String) {
                        id = Integer.valueOf(jsonObj.getString(JSON_ID));
                    } else {
                        id = jsonObj.getInt(JSON_ID);
                    }
                }
                if (jsonObj.has(JSON_NAME)) {
                    name = jsonObj.getString(JSON_NAME);
                }
                if (jsonObj.has(JSON_ANDROID_CODE)) {
                    androidCode = jsonObj.getString(JSON_ANDROID_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets android code.
     *
     * @return the android code
     */
    public String getAndroidCode() {
        return androidCode;
    }

    /**
     * Create array of ExternalApp.
     *
     * @param context          the context of application
     * @param externalAppsJson the external apps json
     * @return the external apps array
     */
    public static ExternalApp[] createArray(Context context, JSONArray externalAppsJson) throws JSONException {
        Log log = new Log(TAG, context);
        ArrayList<ExternalApp> externalApps = new ArrayList<>();
        for (int i = 0; i < externalAppsJson.length(); i++) {
            // A non-object element throws JSONException to the caller, discarding the whole list.
            JSONObject jsonObject = externalAppsJson.getJSONObject(i);
            if (jsonObject.has(JSON_ANDROID_CODE)) {
                String code = jsonObject.getString(JSON_ANDROID_CODE);
                PackageInfo pInfo = null;
                // A lookup failure only means the app is absent, so it is logged as a warning and
                // the entry is dropped.
                try {
                    pInfo = context.getPackageManager().getPackageInfo(code, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    log.w("Not found: " + code).writeLog();
                }
                //si existe en el dispositivo
                if (pInfo != null) {
                    externalApps.add(new ExternalApp(jsonObject));
                }
            }
        }
        // Copies into an array sized to the entries kept, in their JSON order.
        ExternalApp[] externalAppsArray = new ExternalApp[externalApps.size()];
        for (int i = 0; i < externalApps.size(); i++) {
            externalAppsArray[i] = externalApps.get(i);
        }
        return externalAppsArray;
    }
}
