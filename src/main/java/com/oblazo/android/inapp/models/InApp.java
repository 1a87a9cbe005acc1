/*
 * Holds one parsed in-app campaign. The constructors read each known key only when it is present,
 * so missing ones keep the Java defaults of 0, false or null. Schema and properties are built as
 * nested objects from either a JSON object or its string form. toString and toJson write the same
 * fields back, with the nested objects stored as strings. The static helpers read the id or the
 * content URL straight from a raw JSON object without building an InApp.
 */
package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InApp implements Serializable {

    private final static String JSON_PROPERTIES = "properties";
    public static final String EXTRA_INAPP = "com.oblazo.android.EXTRA_INAPP";
    private static final String INAPPID = "inAppId";
    private static final String LAST_VERSION_ID = "lastVersionId";
    private static final String PROPERTIES = "properties";
    private static final String SHOW_ONCE = "showOnce";
    private static final String RENEWAL_TIME = "renewalTime";
    private static final String SCHEMA = "schema";
    private static final String JSON_INAPP_ID= "inAppId";

    // Variables

    private int inAppId;
    private int lastVersionId;
    private boolean showOnce;
    private String renewalTime;
    private InAppSchema schema;
    private InAppProperties properties;
    private boolean silent;

    public InApp(String inAppJSON) throws JSONException {
        this(new JSONObject(inAppJSON));
    }
    public InApp(JSONObject inAppJSON) throws JSONException {
        // A null argument gives an object with every field at its default instead of throwing.
        if (inAppJSON != null) {
            if (inAppJSON.has(INAPPID)) {
                // getInt throws JSONException when the key holds a value that is not numeric, and
                // that aborts the whole parse.
                inAppId = inAppJSON.getInt(INAPPID);
            }
            if (inAppJSON.has(LAST_VERSION_ID)) {
                lastVersionId = inAppJSON.getInt(LAST_VERSION_ID);
            }
            if (inAppJSON.has(SHOW_ONCE)) {
                showOnce = inAppJSON.getBoolean(SHOW_ONCE);
            }
            if (inAppJSON.has(RENEWAL_TIME)) {
                renewalTime = inAppJSON.getString(RENEWAL_TIME);
            }
            if (inAppJSON.has(SCHEMA)) {
                // get passes the raw value, so the schema may be a nested object or a JSON string;
                // InAppSchema accepts both.
                schema = new InAppSchema(inAppJSON.get(SCHEMA));
            }
            if (inAppJSON.has(PROPERTIES)) {
                properties = new InAppProperties(inAppJSON.get(PROPERTIES));
            }
        }
    }

    /**
     * Schema or properties absent from the parsed JSON are left out.
     */
    public String toString(){
        JSONObject jo = new JSONObject();
        try {
            jo.put(JSON_INAPP_ID, this.inAppId);
            jo.put(LAST_VERSION_ID, this.lastVersionId);
            jo.put(SHOW_ONCE, this.showOnce);
            jo.put(RENEWAL_TIME, this.renewalTime);
            // Nested values are written as strings. Feeding the output back to the String
            // constructor still works, because the schema and properties parsers accept string
            // input.
            jo.put(SCHEMA, this.schema != null ? this.schema.toString() : null);
            jo.put(PROPERTIES, this.properties != null ? this.properties.toString() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    //  GETTERS

    public JSONObject toJson() throws JSONException {
        // Builds the same object as toString but returns it without serializing it.
        JSONObject jo = new JSONObject();
        try {
            jo.put(JSON_INAPP_ID, this.inAppId);
            jo.put(LAST_VERSION_ID, this.lastVersionId);
            jo.put(SHOW_ONCE, this.showOnce);
            jo.put(RENEWAL_TIME, this.renewalTime);
            jo.put(SCHEMA, this.schema != null ? this.schema.toString() : null);
            jo.put(PROPERTIES, this.properties != null ? this.properties.toString() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public int getInAppId() {
        return inAppId;
    }

    public int getLastVersionId() {
        return lastVersionId;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public InAppProperties getProperties() {
        return properties;
    }

    public String getRenewalTime() {
        return renewalTime;
    }

    public InAppSchema getSchema() {
        return schema;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * A missing key gives 0, the same id that a parsed InApp has when the key is absent.
     */
    public static int getInAppIdFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(JSON_INAPP_ID)) {
            return jsonObject.getInt(JSON_INAPP_ID);
        }
        return 0;
    }

    /**
     * Unlike the constructor, this requires properties to be a nested object; a string value makes
     * getJSONObject throw.
     */
    public static String getPropertiesFromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has(JSON_PROPERTIES)){
            return InAppProperties.getContentUrlFromJson(jsonObject.getJSONObject(JSON_PROPERTIES));
        }
        return null;
    }
}
