package com.oblazo.android.commons.models;

import android.content.Context;

import com.oblazo.android.commons.utils.SecretDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed notification. Without an "appKey" key every field keeps its default, so title, action and
 * layout stay null and isDisposable stays true.
 */
public class Push {

    /**
     * The push extra key.
     */
    public static final String EXTRA_PUSH = "com.oblazo.android.EXTRA_PUSH";
    /**
     * The appKey constant.
     */
    private static final String APP_KEY = "appKey";
    /**
     * The id constant.
     */
    private static final String ID = "id";
    /**
     * The title constant.
     */
    private static final String TITLE = "title";
    /**
     * The body constant.
     */
    private static final String BODY = "body";
    /**
     * The icon constant.
     */
    private static final String ICON = "icon";
    /**
     * The image constant.
     */
    private static final String IMAGE = "image";
    /**
     * The gif constant.
     */
    private static final String GIF = "gif";
    /**
     * The isDisposable constant.
     */
    private static final String ISDISPOSABLE = "isDisposable";
    /**
     * The action constant.
     */
    private static final String ACTION = "action";
    /**
     * The buttons constant.
     */
    private static final String BUTTONS = "buttons";
    /**
     * The layout constant.
     */
    private static final String LAYOUT = "layout";
    /**
     * The data constant.
     */
    private static final String DATA = "data";
    /**
     * The silent constant.
     */
    private static final String SILENT = "silent";
    /**
     * The securedData constant.
     */
    private static final String SECUREDDATA = "securedData";
    /**
     * The securedKey constant.
     */
    private static final String SECUREDKEY = "securedKey";
    /**
     * The notification application key.
     */
    private String appKey;
    /**
     * The notification's id.
     */
    private int id;
    /**
     * The notification's title.
     */
    private String title;
    /**
     * The notification's body.
     */
    private String body;
    /**
     * The notification's icon.
     */
    private String icon;
    /**
     * The notification's image.
     */
    private String image;
    /**
     * The notification's gif.
     */
    private String[] gif;
    /**
     * The indicates if a notification is disposable.
     */
    private boolean isDisposable = true;
    /**
     * The notification's action when is clicked.
     */
    private PushAction action;
    /**
     * The notification's buttons.
     */
    private PushButton[] buttons;
    /**
     * The notification's layout.
     */
    private Layout layout;
    /**
     * The notification's data.
     */
    private String data;
    /**
     * Whether the push is silent.
     */
    private boolean silent;
    /**
     * The securedData field.
     */
    private String securedData;

    /**
     * Constructor method.
     *
     * @param jsonString the json as string.
     * @throws JSONException the json exception.
     */
    public Push(String jsonString) throws JSONException {
        // Throws JSONException before anything is parsed if the text is not a JSON object.
        this(new JSONObject(jsonString));
    }

    /**
     * Constructor method.
     *
     * @param json the notification json.
     * @throws JSONException the json exception.
     */
    public Push(JSONObject json) throws JSONException {
        // With no Context, secured data is never read, even if present.
        this(null, json);
    }

    /**
     * Push
     * Constructor method.
     *
     * @param ctx        the application context.
     * @param jsonString the json as string.
     * @throws JSONException the json exception.
     */
    public Push(Context ctx, String jsonString) throws JSONException {
        this(ctx, new JSONObject(jsonString));
    }

    /**
     * Push
     * Constructor method.
     *
     * @param ctx     the application context.
     * @param notJson the json notification.
     * @throws JSONException the json exception.
     */
    public Push(Context ctx, JSONObject notJson) throws JSONException {
        if (notJson != null && notJson.has(APP_KEY)) {
            this.appKey = notJson.getString(APP_KEY);
            if (notJson.has(ID)) {
                // Throws JSONException if "id" is not numeric.
                this.id = notJson.getInt(ID);
            }
            if (notJson.has(TITLE)) {
                this.title = notJson.getString(TITLE);
            }
            if (notJson.has(BODY)) {
                this.body = notJson.getString(BODY);
            }
            if (notJson.has(ICON)) {
                this.icon = notJson.getString(ICON);
            }
            if (notJson.has(IMAGE)) {
                this.image = notJson.getString(IMAGE);
            }
            if (notJson.has(ISDISPOSABLE)) {
                this.isDisposable = notJson.getBoolean(ISDISPOSABLE);
            }
            if (notJson.has(GIF)) {
                JSONArray gif = null;
                if (notJson.get(GIF) instanceof String) {
                    String gifString = (String) notJson.get(GIF);
                    // Same normalisation as topics: "a.gif" becomes ["a.gif"], and a string
                    // starting with "[" is parsed as an array.
                    if (gifString.startsWith("[")) {
                        gif = new JSONArray(gifString);
                    } else {
                        // Unescaped wrapping; a quote in the value causes JSONException.
                        gif = new JSONArray("[\"" + gifString + "\"]");
                    }
                } else {
                    gif = (JSONArray) notJson.get(GIF);
                }
                if (gif != null) {
                    this.gif = new String[gif.length()];
                    for (int i = 0; i < gif.length(); i++) {
                        this.gif[i] = gif.getString(i);
                    }
                }
            }
            if (notJson.has(ACTION)) {
                // The raw value is passed on, so the action may be a nested object or a JSON
                // string.
                this.action = new PushAction(notJson.get(ACTION));
            } else {
                // A missing action still yields a PushAction built from null, so getAction is
                // non-null whenever appKey was present.
                this.action = new PushAction(null);
            }
            if (notJson.has(BUTTONS)) {
                JSONArray buttons = null;
                if (notJson.get(BUTTONS) instanceof String) {
                    // Unlike gif, a buttons string must already be a JSON array; a bare string
                    // throws JSONException.
                    buttons = new JSONArray((String) notJson.get(BUTTONS));
                } else {
                    buttons = (JSONArray) notJson.get(BUTTONS);
                }
                if (buttons != null) {
                    this.buttons = new PushButton[buttons.length()];
                    for (int i = 0; i < buttons.length(); i++) {
                        // Each element may be an object or a JSON string; PushButton handles both.
                        this.buttons[i] = new PushButton(buttons.get(i));
                    }
                }
            }

            //Parsing and building layout
            this.layout = Layout.layout_native;
            if (notJson.has(LAYOUT)) {
                // Unknown or misspelled layout names fall back to layout_native, and the match is
                // case-sensitive.
                this.layout = parseLayout(notJson.getString(LAYOUT));
            }
            //End of parsing and building layout

            if (notJson.has(DATA)) {
                this.data = notJson.getString(DATA);
            }
            // Reverse of destroy's default: only true, "true", or a non-zero integer sets silent.
            if (notJson.has(SILENT) && (
                    (notJson.get(SILENT) instanceof Boolean && notJson.getBoolean(SILENT)) ||
                            (notJson.get(SILENT) instanceof String && Boolean.parseBoolean(notJson.getString(SILENT))) ||
                            (notJson.get(SILENT) instanceof Integer && notJson.getInt(SILENT) != 0))) {
                this.silent = true;
            } else {
                this.silent = false;
            }

            // Secured data is kept only when a Context is given. With "securedKey" it is decrypted
            // with the key obtained from the context; without it, the raw string is stored.
            if (notJson.has(SECUREDDATA) && ctx != null) {
                if (notJson.has(SECUREDKEY)) {
                    this.securedData =
                            new SecretDataUtils().decryptPush(new SecretDataUtils().getPrivateKey(ctx),
                                    notJson.getString(SECUREDKEY), notJson.getString(SECUREDDATA));
                } else {
                    this.securedData = notJson.getString(SECUREDDATA);
                }
            }
        }
    }

    /**
     * Null title, body or securedData are left out by JSONObject.put, so they vanish from the
     * output rather than appearing as null.
     */
    @Override
    public String toString() {
        JSONObject returned = new JSONObject();
        try {
            returned.put(APP_KEY, this.appKey);
            returned.put(ID, this.id);
            returned.put(TITLE, this.title);
            returned.put(BODY, this.body);
            returned.put(ISDISPOSABLE, this.isDisposable);
            if (this.icon != null) {
                returned.put(ICON, this.icon);
            }
            if (this.image != null) {
                returned.put(IMAGE, this.image);
            }
            if (this.gif != null) {
                JSONArray gif = new JSONArray();
                for (int i = 0; i < this.gif.length; i++) {
                    gif = gif.put(this.gif[i]);
                }
                returned.put(GIF, gif);
            }
            if (this.action != null) {
                // Action and buttons are stored as JSON strings, not nested objects; the
                // constructors accept both forms, so the result can still be parsed back.
                returned.put(ACTION, this.action.toString());
            }
            if (this.buttons != null) {
                JSONArray buttons = new JSONArray();
                for (PushButton button : this.buttons) {
                    buttons.put(button.toString());
                }
                returned.put(BUTTONS, buttons);
            }
            // The layout enum is stored through JSONObject, which writes its name, such as
            // "half_width", so parseLayout can read it back.
            returned.put(LAYOUT, this.layout);
            if (this.data != null) {
                returned.put(DATA, this.data);
            }
            returned.put(SILENT, this.silent);
            // Writes the decrypted value under "securedData" without "securedKey", so reparsing
            // with a Context keeps it as plain text.
            returned.put(SECUREDDATA, this.securedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returned.toString();
    }

    /**
     * Parse layout layout.
     *
     * @param layoutString the layout as string.
     * @return the parsed layout.
     */
    private Layout parseLayout(String layoutString) {
        // Matches enum names exactly; anything else, including null, gives layout_native.
        if (Layout.half_width.name().equals(layoutString)) {
            return Layout.half_width;
        } else if (Layout.full_width.name().equals(layoutString)) {
            return Layout.full_width;
        } else if (Layout.custom.name().equals(layoutString)) {
            return Layout.custom;
        } else {
            return Layout.layout_native;
        }
    }

    /**
     * Get id int.
     *
     * @return the id.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Gets app key.
     *
     * @return the appKey.
     */
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Gets title.
     *
     * @return the title.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Gets body.
     *
     * @return the body.
     */
    public String getBody() {
        return this.body;
    }

    /**
     * Gets icon.
     *
     * @return the icon.
     */
    public String getIcon() {
        return this.icon;
    }

    /**
     * Gets image.
     *
     * @return the image.
     */
    public String getImage() {
        return this.image;
    }

    /**
     * Gets gif.
     *
     * @return the gif.
     */
    public String[] getGif() {
        return this.gif;
    }

    /**
     * Is isDisposable.
     *
     * @return if is isDisposable.
     */
    public boolean isDisposable() {
        return isDisposable;
    }

    /**
     * Gets action.
     *
     * @return the action.
     */
    public PushAction getAction() {
        return this.action;
    }

    /**
     * Get buttons push button [ ].
     *
     * @return the push button [ ].
     */
    public PushButton[] getButtons() {
        return buttons;
    }

    /**
     * Get layout layout.
     *
     * @return the layout.
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Get data string.
     *
     * @return the data.
     */
    public String getData() {
        return data;
    }

    /**
     * Is silent.
     *
     * @return the silent.
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * Get secured data.
     *
     * @return the securedData.
     */
    public String getSecuredData() {
        return securedData;
    }
}
