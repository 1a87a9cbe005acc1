package com.oblazo.android.callbacks;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Topic;

import org.json.JSONObject;

/**
 * Abstract TopicsCallback implementation that converts the received
 * JSONObject to an array of {@link Topic} and passes it back to the developers.
 */
public abstract class TopicsCallback extends BaseCallback {

    @Override
    public void onSuccess(JSONObject data) {
        // The conversion happens here, so implementations override only the Topic[] overload.
        // Overriding this method again would skip the conversion.
        onSuccess(Topic.topicArrayFromJson(data));
    }

    /**
     * Abstract onSuccess method that receives the topics built from the data.
     * @param topics array of {@link Topic}
     */
    public abstract void onSuccess(Topic[] topics);
}
