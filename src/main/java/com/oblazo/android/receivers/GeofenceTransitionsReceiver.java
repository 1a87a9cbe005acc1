package com.oblazo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.models.PushNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {

    private static String TAG = GeofenceTransitionsReceiver.class.getSimpleName();

    public static final String ACTION_GEOFENCE = TAG + ".Action.GEOFENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Other actions reaching this receiver are ignored.
        if (ACTION_GEOFENCE.equals(intentAction)) {
            Log log = new Log(TAG, context);
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            //Check event has error
            if (geofencingEvent.hasError()) {
                String errorMessage = geofenceErrorMessages(geofencingEvent.getErrorCode());
                log.e(ErrorCode.GENERAL_ERROR.getErrorId()+": Geofence Onreceive"+errorMessage).writeLog();
                return;
            }
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            //Check transition
            if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                    (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) ||
                    (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)) {
                String geofenceTransitionDetails = getGeofenceTransitionDetails(geofenceTransition,
                        geofencingEvent.getTriggeringGeofences());
                this.sendNotification(geofenceTransitionDetails, context);
                log.d("Geofence SendNotification "+geofenceTransitionDetails).writeLog();
            } else {
                log.w("Geofence Error: " + geofenceTransition).writeLog();
            }
        }

    }

    /**
     * Builds text such as status followed by the request ids of all triggering geofences joined
     * with " y de ".
     */
    private static String getGeofenceTransitionDetails(
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        ArrayList triggeringGeofencesList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesList.add(geofence.getRequestId());
        }

        // Stays null only for an unknown transition, which onReceive never passes in.
        String status = null;
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
            status = "Estás cerca de";
        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            status = "Has salido de";
        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
            status = "Llevas 10 minutos dentro de";
        return status + " " + TextUtils.join(" y de ", triggeringGeofencesList);

    }

    private static String geofenceErrorMessages(int errorCode) {

        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofences not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many Geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error";
        }
    }

    private void sendNotification(String geofenceTransitionDetails, Context context){

        try {
         // Id is a random number from 1 to 100, so two notifications may share an id.
         int generated = (int) (Math.random() * 100) + 1;

            StringBuilder jsonString = new StringBuilder()
                    .append("{\n")
                    .append("    \"appKey\": \"1234\",\n")
                    .append("    \"id\": ")
                    .append(generated)
                    .append(",\n")
                    .append("    \"title\": \"Demo te vigila\",\n")
                    .append("    \"body\": ")
                    // Quoted so geofence ids with special characters keep the JSON valid
                    .append(JSONObject.quote(geofenceTransitionDetails + "."))
                    .append(",\n")
                    .append("    \"action\": {\n")
                    .append("        \"destroy\": \"true\",\n")
                    .append("        \"type\": \"url\",\n")
                    .append("        \"url\": \"https://company.example\"\n")
                    .append("    }\n")
                    .append("}");

            // Parsing the built string makes any malformed body surface as a JSONException, which
            // is printed and no notification is shown.
            JSONObject jsonObject = new JSONObject(jsonString.toString());

            Push push = new Push(jsonObject);
            new PushNotification(push).showNotification(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
