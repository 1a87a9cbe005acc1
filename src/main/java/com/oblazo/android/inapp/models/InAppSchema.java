/*
 * Holds a campaign's layout code and pixel size, parsed from a JSON object or its string form.
 * Absent keys leave the code null and the width and height at 0. InAppPopUp uses the size to scale
 * its window and to find the size text it rewrites in the HTML, and it passes the code to the load
 * and failure callbacks.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppSchema {

    //Serialized variables Names
    protected static final String SCHEMA = "schema";
    private static final String CODE="code";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    //Variables
    private String code;
    private int width;
    private int height;

    public InAppSchema(Object object) throws JSONException {

        JSONObject inAppSchema;
        if (object != null) {
            if (object instanceof String) {
                inAppSchema = new JSONObject((String) object);
            } else {
                // Any other non-String value throws ClassCastException here.
                inAppSchema = (JSONObject) object;
            }
            if (inAppSchema.has(CODE)) {
                code = inAppSchema.getString(CODE);
            }
            if (inAppSchema.has(WIDTH)) {
                width = inAppSchema.getInt(WIDTH);
            }
            if (inAppSchema.has(HEIGHT)) {
                height = inAppSchema.getInt(HEIGHT);
            }
        }
    }

    /**
     * Writes the same keys the constructor reads, so new InAppSchema(schema.toString()) rebuilds
     * the object; a null code is dropped by put.
     */
    public String toString(){
        JSONObject jo = new JSONObject();
        try {
            jo.put(CODE,this.code);
            jo.put(WIDTH, this.width);
            jo.put(HEIGHT, this.height);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    //Getter

    public String getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
