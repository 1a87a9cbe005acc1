/*
 * Holds a campaign's display settings: the action, the content URL and the show time in seconds.
 * The constructor accepts a JSON object or its string form and reads each key only when it is
 * present, so missing values stay null or 0. toString writes the action as a nested string, and
 * the static helper reads the URL from a raw object.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProperties{

    //Serialized variables Names
    protected static final String PROPERTIES = "properties";
    private static final String ACTION="action";
    private static final String SHOWTIME = "showTime";
    private static final String CONTENT_URL = "contentUrl";
    private static final String JSON_CONTENT_URL= "contentUrl";
    //Variables
    private InAppAction action;
    private int showTime;
    private String contentUrl;

    public InAppProperties(Object object) throws JSONException {
        JSONObject inAppProperties;
        if (object != null) {
            if (object instanceof String) {
                inAppProperties = new JSONObject((String) object);
            } else {
                // A value that is neither a String nor a JSONObject throws ClassCastException,
                // which is not a JSONException.
                inAppProperties = (JSONObject) object;
            }
            if (inAppProperties.has(ACTION)) {
                action = new InAppAction(inAppProperties.get(ACTION));
            }
            if (inAppProperties.has(CONTENT_URL)) {
                contentUrl = inAppProperties.getString(CONTENT_URL);
            }
            if (inAppProperties.has(SHOWTIME)) {
                showTime = inAppProperties.getInt(SHOWTIME);
            }
        }
    }

    public String toString(){
        JSONObject jo = new JSONObject();
        try {
            // A parsed action is needed here; without one, action.toString throws a
            // NullPointerException that the JSONException catch does not handle.
            jo.put(ACTION,this.action.toString());
            jo.put(CONTENT_URL, this.contentUrl);
            jo.put(SHOWTIME, this.showTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    //Getter

    public InAppAction getAction() {
        return action;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Returns null when the key is absent, which matches a parsed instance that has no URL.
     */
    public static String getContentUrlFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(JSON_CONTENT_URL)) {
            return jsonObject.getString(JSON_CONTENT_URL);
        }
        return null;
    }
}
