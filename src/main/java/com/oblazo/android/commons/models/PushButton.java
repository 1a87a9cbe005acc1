package com.oblazo.android.commons.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a push notification button.
 */
public class PushButton {

    /**
     * The buttons constant.
     */
    protected static final String BUTTONS = "buttons";
    /**
     * The label constant.
     */
    private static final String LABEL = "label";
    /**
     * The action constant.
     */
    private static final String ACTION = "action";
    /**
     * The topics constant.
     */
    private static final String TOPICS = "topics";
    /**
     * The notification button label.
     */
    private String label;

    /**
     * The notification button action.
     */
    private PushAction action;
    /**
     * The notification button topics.
     */
    private String[] topics;

    /**
     * Constructor method.
     *
     * @param buttonParam the button parameter.
     * @throws JSONException the json exception.
     */
    public PushButton(Object buttonParam) throws JSONException {
        // A null parameter leaves label, action and topics all null.
        if (buttonParam != null) {
            JSONObject button;
            if (buttonParam instanceof String) {
                button = new JSONObject((String) buttonParam);
            } else {
                // Any non-String value must be a JSONObject or the cast throws ClassCastException.
                button = (JSONObject) buttonParam;
            }
            //label parse
            if (button.has(LABEL)) {
                this.label = button.getString(LABEL);
            }
            //Action parse
            if (button.has(ACTION)) {
                // Action stays null when absent; toString then leaves it out.
                this.action = new PushAction(button.get(ACTION));
            }
            //topics parse
            if (button.has(TOPICS)) {
                JSONArray topics = null;
                if (button.get(TOPICS) instanceof String) {
                    String topicsString = (String) button.get(TOPICS);
                    // "promo" becomes ["promo"]; a string starting with "[" is parsed as a JSON
                    // array.
                    if (topicsString.startsWith("[")) {
                        topics = new JSONArray(topicsString);
                    } else {
                        topics = new JSONArray().put(topicsString);
                    }
                } else {
                    topics = (JSONArray) button.get(TOPICS);
                }
                if (topics != null) {
                    this.topics = new String[topics.length()];
                    for (int i = 0; i < topics.length(); i++) {
                        this.topics[i] = topics.getString(i);
                    }
                }
            }

        }
    }

    /**
     * To string string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        JSONObject returnbutton = new JSONObject();
        try {
            returnbutton.put(LABEL, this.label);
            if (this.action != null) {
                returnbutton.put(ACTION, this.action.toString());
            }
            if (this.topics != null) {
                returnbutton.put(TOPICS, topicsToString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnbutton.toString();
    }

    /**
     * Gets label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets action.
     *
     * @return the action
     */
    public PushAction getAction() {
        return action;
    }

    /**
     * Get an array of topics in a string array format.
     *
     * @return the string
     */
    private String topicsToString() {
        JSONArray topicsJson = new JSONArray();
        // Used only after a null check in toString.
        for (String topic : this.topics) {
            topicsJson.put(topic);
        }
        return topicsJson.toString();
    }

    /**
     * Get topics.
     *
     * @return the array of topics
     */
    public String[] getTopics() {
        return topics;
    }
}
