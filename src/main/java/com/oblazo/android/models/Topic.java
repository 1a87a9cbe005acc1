package com.oblazo.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic model class
 */
public class Topic implements Parcelable {

    private static final String JSON_CODE = "code";
    private static final String JSON_NAME = "name";
    private static final String JSON_VISIBLE = "visible";
    private static final String JSON_SUBSCRIBED = "subscribed";
    private static final String JSON_PARENT_CODE = "parentCode";
    private static final String JSON_TOPICS = "topics";
    private static final String JSON_DATA = "data";

    /**
     * Parcel round trip must read fields in the same order writeToParcel writes them: code, name,
     * visible, subscribed, parentCode.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Topic(Parcel) constructor; adding a field means adding it at
        // the same position in both.
        dest.writeString(code);
        dest.writeString(name);
        // Booleans travel as one byte each, 1 for true and 0 for false, since the constructor
        // compares with 1.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeString(parentCode);
    }

    /**
     * Topic Code
     */
    private String code;
    /**
     * Topic Name
     */
    private String name;
    /**
     * True to visible topic
     */
    private boolean visible;
    /**
     * True to topic subscribed
     */
    private boolean subscribed;
    /**
     * Topic parent code
     */
    private String parentCode;

    public Topic() {
    }

    /**
     * Reads back exactly what writeToParcel wrote; any byte other than 1 becomes false.
     */
    public Topic(Parcel in) {
        code = in.readString();
        name = in.readString();
        visible = in.readByte() == 1;
        subscribed = in.readByte() == 1;
        parentCode = in.readString();
    }

    /**
     * Builds a Topic from a server object, leaving absent keys at their defaults (null strings,
     * false flags). A null argument yields an empty Topic, never null.
     */
    public static Topic topicFromJson(JSONObject jsonObject) {
        Topic topic = new Topic();
        if (jsonObject != null) {
            try {
                if (jsonObject.has(JSON_CODE)) {
                    topic.code = jsonObject.getString(JSON_CODE);
                }

                if (jsonObject.has(JSON_NAME)) {
                    topic.name = jsonObject.getString(JSON_NAME);
                }

                if (jsonObject.has(JSON_VISIBLE)) {
                    topic.visible = jsonObject.getBoolean(JSON_VISIBLE);
                }

                if (jsonObject.has(JSON_SUBSCRIBED)) {
                    topic.subscribed = jsonObject.getBoolean(JSON_SUBSCRIBED);
                }

                if (jsonObject.has(JSON_PARENT_CODE)) {
                    topic.parentCode = jsonObject.getString(JSON_PARENT_CODE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topic;
    }

    /**
     * Null string fields are passed to put, which drops the key rather than storing a JSON null.
     */
    public static JSONObject jsonFromTopic(Topic topic) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_CODE, topic.code);
            jsonObject.put(JSON_NAME, topic.name);
            jsonObject.put(JSON_VISIBLE, topic.visible);
            jsonObject.put(JSON_SUBSCRIBED, topic.subscribed);
            jsonObject.put(JSON_PARENT_CODE, topic.parentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Accepts the list under "topics" first and falls back to "data"; with neither key, or a null
     * response, the result is an empty array, never null.
     */
    public static Topic[] topicArrayFromJson(JSONObject response) {
        Topic[] topics = {};
        if (response != null) {
            try {
                if (response.has(JSON_TOPICS)) {
                    JSONArray jsonArray = response.getJSONArray(JSON_TOPICS);
                    topics = new Topic[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        topics[i] = topicFromJson(jsonArray.getJSONObject(i));
                    }
                } else if (response.has(JSON_DATA)) {
                    JSONArray jsonArray = response.getJSONArray(JSON_DATA);
                    topics = new Topic[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        topics[i] = topicFromJson(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return topics;
    }

    /**
     * Expects a non-null array with non-null elements; a null element fails in jsonFromTopic.
     */
    public static JSONArray jsonArrayFromTopicArray(Topic[] topics) {
        JSONArray jsonArray = new JSONArray();
        for (Topic topic : topics) {
            jsonArray.put(jsonFromTopic(topic));
        }
        return jsonArray;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
}
