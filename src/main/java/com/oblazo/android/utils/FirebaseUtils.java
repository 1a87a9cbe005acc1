package com.oblazo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONObject;

public class FirebaseUtils {

    /** Preferences where the Firebase SDK keeps its tokens. */
    private static final String FIREBASE_PREFS = "com.google.android.gms.appid";

    /**
     * @param context Context
     * @return the FCM token that Firebase stored for the configured sender id, or null
     */
    public static String getFirebaseSharedPreferencesToken(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(FIREBASE_PREFS, Context.MODE_PRIVATE);
            // The key is built from the stored sender id, so it only matches the token for that
            // sender.
            String value = prefs.getString("|T|" + PreferenceUtils.getSenderId(context) + "|*", null);
            // A value not starting with "{" is returned as the token itself.
            if (value == null || !value.startsWith("{")) {
                return value;
            }
            // A JSON value gives its "token" field, or null when that field is missing.
            return new JSONObject(value).optString("token", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
