package com.oblazo.android.commons.models;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a BaseAction notification.
 */
public class BaseAction {

    /**
     * The destroy constant.
     */
    private static final String DESTROY = "destroy";
    /**
     * The topics constant.
     */
    private static final String TOPICS = "topics";
    /**
     * The type constant.
     */
    private static final String TYPE = "type";
    /**
     * The type app constant.
     */
    private static final String TYPE_APP = "app";
    /**
     * The type url constant.
     */
    private static final String TYPE_URL = "url";
    /**
     * The type call constant.
     */
    private static final String TYPE_CALL = "call";
    /**
     * The type market constant.
     */
    private static final String TYPE_MARKET = "market";
    /**
     * The type share constant.
     */
    private static final String TYPE_SHARE = "share";
    /**
     * The type no action constant.
     */
    private static final String TYPE_NO_ACTION = "no_action";

    /**
     * The type wallet constant.
     */
    private static final String TYPE_WALLET = "wallet";

    /**
     * Whether the notification is destroyed.
     */
    private boolean destroy;
    /**
     * The notification's topics.
     */
    private String[] topics;
    /**
     * The notification's type.
     */
    private Type type;
    /**
     * The notification's app.
     */
    private String app;
    /**
     * The notification's url.
     */
    private String url;
    /**
     * The notification's call.
     */
    private String call;
    /**
     * The notification's market.
     */
    private String market;
    /**
     * The notification's share.
     */
    private String share;
    /**
     * The notification's no_action.
     */
    private String no_action;

    /**
     * The notification's wallet.
     */
    private String wallet;

    /**
     * Constructor method.
     *
     * @param actionParam the action as JSON object or string.
     * @throws JSONException the json exception.
     */
    public BaseAction(Object actionParam) throws JSONException {
        //by default the notification is set to destroy
        this.destroy = true;
        // A null action keeps destroy true and falls back to the APP type, so getIntent never
        // switches on a null type in that case.
        if (actionParam != null) {
            JSONObject action;
            // A String is parsed as JSON text; any other non-null value is cast to JSONObject and
            // throws ClassCastException if it is something else.
            if (actionParam instanceof String) {
                action = new JSONObject((String) actionParam);
            } else {
                action = (JSONObject) actionParam;
            }
            //destroy parse
            if (action.has(DESTROY) &&
                    ((action.get(DESTROY) instanceof Boolean && !action.getBoolean(DESTROY)) ||
                            (action.get(DESTROY) instanceof String && !Boolean.parseBoolean(action.getString(DESTROY))) ||
                            (action.get(DESTROY) instanceof Integer && action.getInt(DESTROY) == 0))) {
                // Only an explicit false, a string that does not parse as "true"
                // (case-insensitive), or the integer 0 clears destroy; any other value, such as 1
                // or a double 0.0, leaves it true.
                this.destroy = false;
            }
            //topics parse
            if (action.has(TOPICS)) {
                JSONArray topics = null;
                if (action.get(TOPICS) instanceof String) {
                    String topicsString = (String) action.get(TOPICS);
                    // A string starting with "[" is read as a JSON array, so "[\"a\",\"b\"]" gives
                    // two topics and "news" gives one.
                    if (topicsString.startsWith("[")) {
                        topics = new JSONArray(topicsString);
                    } else {
                        topics = new JSONArray().put(topicsString);
                    }
                } else {
                    // Any non-string value must be a JSONArray here or the cast throws
                    // ClassCastException.
                    topics = (JSONArray) action.get(TOPICS);
                }
                if (topics != null) {
                    this.topics = new String[topics.length()];
                    for (int i = 0; i < topics.length(); i++) {
                        this.topics[i] = topics.getString(i);
                    }
                }
            }
            //type parse
            if (action.has(TYPE)) {
                // An unknown type string maps to APP, as does an action without a "type" key.
                switch (action.getString(TYPE)) {
                    case TYPE_APP:
                        this.type = Type.APP;
                        break;
                    case TYPE_URL:
                        this.type = Type.URL;
                        break;
                    case TYPE_CALL:
                        this.type = Type.CALL;
                        break;
                    case TYPE_MARKET:
                        this.type = Type.MARKET;
                        break;
                    case TYPE_SHARE:
                        this.type = Type.SHARE;
                        break;
                    case TYPE_NO_ACTION:
                        this.type = Type.NOACTION;
                        break;
                    case TYPE_WALLET:
                        this.type = Type.WALLET;
                        break;
                    default:
                        this.type = Type.APP;
                        break;
                }
            } else {
                this.type = Type.APP;
            }
            //app parse
            if (action.has(TYPE_APP)) {
                // All payload fields are read whatever the type, but toString writes back only the
                // one matching the type.
                this.app = action.getString(TYPE_APP);
            }
            //url parse
            if (action.has(TYPE_URL)) {
                this.url = action.getString(TYPE_URL);
            }
            //call parse
            if (action.has(TYPE_CALL)) {
                this.call = action.getString(TYPE_CALL);
            }
            //market parse
            if (action.has(TYPE_MARKET)) {
                this.market = action.getString(TYPE_MARKET);
            }
            //share parse
            if (action.has(TYPE_SHARE)) {
                this.share = action.getString(TYPE_SHARE);
            }
            //no_action parse
            if (action.has(TYPE_NO_ACTION)) {
                this.no_action = action.getString(TYPE_NO_ACTION);
            }
            //wallet parse
            if (action.has(TYPE_WALLET)) {
                this.wallet = action.getString(TYPE_WALLET);
            }
        } else {
            //if action is null it is destroyed and its app default by default
            this.type = Type.APP;
        }
    }

    /**
     * Builds JSON with the same keys the constructor reads, so the output can be parsed back into
     * an equal action apart from the fields of other types.
     */
    @Override
    public String toString() {
        JSONObject returnpush = new JSONObject();
        try {
            returnpush.put(DESTROY, destroy);
            if (topics != null) {
                returnpush.put(TOPICS, topicsToString());
            }
            // Uses the enum's wire string, such as "no_action", rather than the constant name, so
            // the constructor's switch recognises it.
            returnpush.put(TYPE, type.toString());
            if (type == Type.APP) {
                returnpush.put(TYPE_APP, app);
            } else if (type == Type.CALL) {
                returnpush.put(TYPE_CALL, call);
            } else if (type == Type.MARKET) {
                returnpush.put(TYPE_MARKET, market);
            } else if (type == Type.SHARE) {
                returnpush.put(TYPE_SHARE, share);
            } else if (type == Type.URL) {
                returnpush.put(TYPE_URL, url);
            } else if (type == Type.NOACTION) {
                returnpush.put(TYPE_NO_ACTION, no_action);
            } else if (type == Type.WALLET) {
                returnpush.put(TYPE_WALLET, wallet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnpush.toString();
    }

    /**
     * To string topics array.
     *
     * @return the topics as a JSON array string
     */
    public String topicsToString() {
        JSONArray topicsJson = new JSONArray();
        // Called only when topics is non-null; a null array would throw here.
        for (String topic : this.topics) {
            topicsJson.put(topic);
        }
        return topicsJson.toString();
    }

    /**
     * Gets destroy.
     *
     * @return the destroy
     */
    public boolean isDestroy() {
        return destroy;
    }

    /**
     * Gets topics.
     *
     * @return the topics
     */
    public String[] getTopics() {
        return topics;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * Gets app.
     *
     * @return the app
     */
    public String getApp() {
        return app;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets call.
     *
     * @return the call
     */
    public String getCall() {
        return call;
    }

    /**
     * Gets market.
     *
     * @return the market
     */
    public String getMarket() {
        return market;
    }

    /**
     * Gets share.
     *
     * @return the share
     */
    public String getShare() {
        return share;
    }

    /**
     * Gets no_action.
     *
     * @return the no_action
     */
    public String getNo_action() {
        return no_action;
    }

    /**
     * Gets intent.
     *
     * @param ctx the context
     * @return the Intent
     */
    public Intent getIntent(Context ctx) {
        // Returns null for NOACTION, for a URL action whose url is not valid, or when the helper
        // methods return null.
        Intent intent = null;
        String actionNamespace = null;
        switch (type) {
            case APP:
                // The stored default activity takes precedence over the "oblazo.activity"
                // meta-data entry.
                if (PreferenceUtils.getDefaultActivity(ctx) != null) {
                    actionNamespace = PreferenceUtils.getDefaultActivity(ctx);
                } else {
                    try {
                        ApplicationInfo applicationInfo =
                                ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        actionNamespace = applicationInfo.metaData.getString("oblazo.activity");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                if (app != null && app.matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    intent = IntentUtils.getOpenURLIntent(app);
                } else {
                    intent = IntentUtils.getAppIntent(ctx, actionNamespace);
                }
                break;
            case URL:
                if (URLUtils.isValidURL(url)) {
                    intent = IntentUtils.getOpenURLIntent(url);
                }
                break;
            case CALL:
                intent = IntentUtils.getCallIntent(call);
                break;
            case MARKET:
                intent = IntentUtils.getMarketIntent(ctx, market);
                // A market value that is a valid URL replaces the market intent with a plain URL
                // intent.
                if (URLUtils.isValidURL(market)) {
                    intent = IntentUtils.getOpenURLIntent(market);
                }
                break;
            case SHARE:
                intent = IntentUtils.getShareIntent(ctx, share);
                break;
            case WALLET:
                intent = IntentUtils.getWalletIntent(ctx, wallet);
                break;
            case NOACTION:
            default:
                break;
        }
        return intent;
    }

    /**
     * Represents the type in a BaseAction notification.
     */
    public enum Type {
        /**
         * The app constant.
         */
        APP(TYPE_APP),
        /**
         * The url constant.
         */
        URL(TYPE_URL),
        /**
         * The call constant.
         */
        CALL(TYPE_CALL),
        /**
         * The market constant.
         */
        MARKET(TYPE_MARKET),
        /**
         * The share constant.
         */
        SHARE(TYPE_SHARE),
        /**
         * The no action constant.
         */
        NOACTION(TYPE_NO_ACTION),

        /**
         * The wallet constant.
         */
        WALLET(TYPE_WALLET);

        private final String type;

        /**
         * Each constant carries its JSON wire value, which toString returns.
         */
        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }
}
