package com.oblazo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;
import com.oblazo.android.models.Topic;
import com.oblazo.android.utils.ServiceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Oblazo Class
 */

public class Oblazo {

    /**
     * The Tag.
     */
    private static final String TAG = "[IND]oblazo";

    /**
     * Initializes service
     *
     * @param context   A context
     * @param appKey    appKey of the oblazo dashboard
     * @param senderId  senderId obtained from google or huawei
     */
    @SuppressWarnings("unused")
    public static void init(Context context, String appKey, String senderId) {
        init(context, appKey, senderId, null);
    }

    /**
     * Initializes service
     *
     * @param context   A context
     * @param appKey    appKey of the oblazo dashboard
     * @param senderId  senderId obtained from google or huawei
     * @param callback  InitCallBack object
     */
    public static void init(Context context, String appKey, String senderId, @Nullable InitCallBack callback) {
        Configuration configuration = new Configuration.Builder(appKey, senderId).build();
        init(context, configuration, callback);
    }

    /**
     * Initializes service
     *
     * @param context A context
     * @param configuration Configuration object
     */
    public static void init(Context context, Configuration configuration) {
        init(context, configuration, null);
    }

    /**
     * Initializes service
     *
     * @param context   A context
     * @param configuration  Configuration object
     * @param initCallBack  InitCallBack object
     */
    public static void init(Context context, Configuration configuration, @Nullable InitCallBack initCallBack) {
        try {
            // If either the app key or the sender id is null, init returns without any request and
            // without calling the callback.
            if (configuration.getAppKey() != null && configuration.getSenderId() != null) {
                // A default activity is stored only when neither the configuration nor the
                // preferences already have one, and only if the context is itself an Activity.
                if (configuration.getDefaultActivity() == null && (PreferenceUtils.getDefaultActivity(context) == null)) {
                    if (context instanceof Activity) setDefaultActivity(context, (Activity) context);
                } else {
                    // A stored preference overrides the default activity given in the
                    // configuration, so a value set earlier wins over a new one passed here.
                    if (PreferenceUtils.getDefaultActivity(context) != null)
                        configuration.setDefaultActivity(PreferenceUtils.getDefaultActivity(context));
                }
                // The local configuration is saved before the remote fetch, so request builders
                // that read preferences see the app key and sender id.
                configuration.updateConfiguration(context);
                Client.getApplicationAll(new ApplicationRequest(context), new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Configuration remoteConfiguration = new Configuration(jsonObject);
                            // The remote values are applied on top of the local configuration; the
                            // second argument marks them as coming from the server.
                            remoteConfiguration.updateConfiguration(context, true);
                            DeviceRequest request = new DeviceRequest(context, jsonObject);
                            // A stored device id means the device is already registered, so it is
                            // updated with PUT. The literal string "null" is rejected as well,
                            // because a missing id may have been persisted as that text.
                            if (remoteConfiguration.isPlatformEnabled() && PreferenceUtils.getDeviceId(context) != null && !PreferenceUtils.getDeviceId(context).equals("null")) {
                                Client.putDevice(request, new DeviceCallback(context) {
                                    @Override
                                    public void onSuccess(Device device) {
                                        if (initCallBack != null) {
                                            Permission[] permissions = Permission.getPermissions(context);
                                            initCallBack.onOblazoInitialized(permissions, device);
                                        }
                                        // Services are registered only after the PUT succeeds; on
                                        // failure the caller is told through onErrorInitialized
                                        // and nothing is registered.
                                        ServiceUtils.registerServices(context, configuration, remoteConfiguration);
                                    }

                                    @Override
                                    public void onFail(com.oblazo.android.commons.models.Error error) {
                                        if (initCallBack != null) {
                                            initCallBack.onErrorInitialized(error);
                                        }
                                    }
                                });
                                // The visit event is posted right after the PUT is started,
                                // without waiting for its result, so it is sent even if the update
                                // later fails.
                                Client.postEventVisit(new EventRequest(context));
                            } else if (remoteConfiguration.isPlatformEnabled()) {
                                Client.postDevice(request, new DeviceCallback(context) {
                                    @Override
                                    public void onSuccess(Device device) {
                                        String fcmToken = PreferenceUtils.getPushToken(context);
                                        // onNewUserRegistered fires only when some token is found;
                                        // if every source yields null, the caller gets neither
                                        // success nor error from this branch.
                                        if (fcmToken != null) {
                                            ServiceUtils.registerPushToken(context, fcmToken);
                                            device.setPushToken(fcmToken);
                                            if (initCallBack != null) {
                                                initCallBack.onNewUserRegistered(device);
                                            }
                                        } else if (PreferenceUtils.getHarmonyEnabled(context)) {
                                            // The HMS token arrives asynchronously, so
                                            // registerServices and the visit event below may run
                                            // before this callback does.
                                            ServiceUtils.getHMSPushToken(context, new ServiceUtils.PushTokenCallback(){

                                                @Override
                                                public void onSuccess(@Nullable String pushToken) {
                                                    if (pushToken != null) {
                                                        ServiceUtils.registerPushToken(context, pushToken);
                                                        device.setPushToken(pushToken);
                                                        if (initCallBack != null) {
                                                            initCallBack.onNewUserRegistered(device);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFail(String message) {
                                                    if (initCallBack != null) {
                                                        initCallBack.onErrorInitialized(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), message));
                                                    }
                                                }
                                            });
                                        } else {
                                            String oppoToken = ServiceUtils.getPushToken(context);
                                            if (oppoToken != null) {
                                                ServiceUtils.registerPushToken(context, oppoToken);
                                                device.setPushToken(oppoToken);
                                                if (initCallBack != null) {
                                                    initCallBack.onNewUserRegistered(device);
                                                }
                                            }
                                        }
                                        // Services are registered and the visit is posted even
                                        // when no push token was obtained.
                                        ServiceUtils.registerServices(context, configuration, remoteConfiguration);
                                        Client.postEventVisit(new EventRequest(context));
                                    }

                                    @Override
                                    public void onFail(com.oblazo.android.commons.models.Error error) {
                                        if (initCallBack != null) {
                                            initCallBack.onErrorInitialized(error);
                                        }
                                    }
                                });
                            } else {
                                // A disabled platform is reported as an initialization error, and
                                // no device request is made.
                                if (initCallBack != null) {
                                    initCallBack.onErrorInitialized(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_INITIALIZATION_ERROR.getErrorId(), "is not platform enabled"));
                                }
                            }
                        } catch (Exception e) {
                            if (initCallBack != null) {
                                initCallBack.onErrorInitialized(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_INITIALIZATION_ERROR.getErrorId(), e.getLocalizedMessage()));
                            }
                        }
                    }

                    @Override
                    public void onFail(com.oblazo.android.commons.models.Error error) {
                        // A failed application fetch is not reported; init continues as if the
                        // server returned an empty configuration, so the platform-enabled check
                        // below decides the outcome.
                        onSuccess(new JSONObject());
                    }
                });
            }
        } catch (Exception e) {
            if (initCallBack != null) {
                initCallBack.onErrorInitialized(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_INITIALIZATION_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Gets the device data
     *
     * @param context  A context
     * @param callback  A device callback
     */
    @SuppressWarnings("unused")
    public static void deviceGet(Context context, @Nullable DeviceCallback callback) {
        Client.getDevice(new DeviceRequest(context), callback);
    }

    /**
     * Enable the device
     *
     * @param context  A context
     * @param callback  A device callback
     */
    @SuppressWarnings("unused")
    public static void deviceEnable(Context context, @Nullable DeviceCallback callback) {
        // The integer selects the enabled state sent to the server: 1 enables the device and 0, in
        // deviceDisable, disables it.
        Client.putDevice(new DeviceRequest(context, 1), callback);
    }

    /**
     * Disable the device
     *
     * @param context  A context
     * @param callback  A device callback
     */
    @SuppressWarnings("unused")
    public static void deviceDisable(Context context, @Nullable DeviceCallback callback) {
        Client.putDevice(new DeviceRequest(context, 0), callback);
    }

    /**
     * Gets the device topic list
     *
     * @param context  A context
     * @param callback  A topic callback
     */
    @SuppressWarnings("unused")
    public static void topicsList(Context context, @Nullable TopicsCallback callback) {
        Client.getDeviceTopics(new DeviceRequest(context), callback);
    }

    /**
     * Adds a topics
     *
     * @param context  A context
     * @param topics  An array of Topic objects
     * @param callback  A topic callback
     */
    @SuppressWarnings("unused")
    public static void topicsSubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            // A null array or a null element throws here; the exception is reported through
            // callback.onFail instead of reaching the caller.
            String[] codes = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                codes[i] = topics[i].getCode();
            }
            Oblazo.topicsSubscribe(context, codes, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Add topics
     *
     * @param context  A context
     * @param topics  An array of topic codes
     * @param callback  A topics callback
     */
    @SuppressWarnings("unused")
    public static void topicsSubscribe(Context context, String[] topics, @Nullable TopicsCallback callback){
        try {
            DeviceRequest request = new DeviceRequest(context);
            request.setTopics(topics);
            Client.postDeviceTopics(request, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }

    }

    /**
     * Remove topics
     *
     * @param context  A context
     * @param topics  An array of topic objects
     * @param callback  A topics callback
     */
    @SuppressWarnings("unused")
    public static void topicsUnsubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            // Same conversion as in topicsSubscribe; a null array or element is reported through
            // callback.onFail.
            String[] codes = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                codes[i] = topics[i].getCode();
            }
            Oblazo.topicsUnsubscribe(context, codes, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Remove topics
     *
     * @param context  A context
     * @param topics  An array of topic codes
     * @param callback  A topics callback
     */
    @SuppressWarnings("unused")
    public static void topicsUnsubscribe(Context context, String[] topics, @Nullable TopicsCallback callback) {
        try {
            DeviceRequest request = new DeviceRequest(context);
            request.setTopics(topics);
            Client.deleteDeviceTopics(request, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Set default activity name to put in broadcast intents
     *
     * @param activity  activity object to get the class name
     */
    @SuppressWarnings("unused")
    public static void setDefaultActivity(Context context, Activity activity) {
        // Only the fully qualified class name is stored, so the activity instance is not retained.
        setDefaultActivity(context, activity.getClass().getName());
    }

    /**
     * Set default activity name to put in broadcast intents
     *
     * @param className activity name (e.g. com.oblazo.MyClass).
     */
    public static void setDefaultActivity(Context context, String className) {
        PreferenceUtils.setDefaultActivity(context, className);
    }

    /**
     * Sets the external id
     *
     * @param context  A context
     * @param code  The external code
     * @param callback  A device callback
     */
    @Deprecated
    public static void setExternalCode(Context context, String code, DeviceCallback callback){
        logIn(context, code, callback);
    }

    /**
     * Logs in with an external code
     *
     * @param context  A context
     * @param code  The external code
     * @param callback  A device callback
     */
    @SuppressWarnings("unused")
    public static void logIn(Context context, String code, DeviceCallback callback){
        try {
            DeviceRequest request = new DeviceRequest(context);
            Device device = new Device(context);
            // The external code is set together with the app key, and it is persisted only when
            // the device ends up holding a non-null value.
            device.setExternalCode(PreferenceUtils.getAppKey(context), code);
            if (device.getExternalCode() != null){
                PreferenceUtils.setExternalId(context, device.getExternalCode());
            }
            request.setDevice(device);
            Client.putDevice(request, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Logout the external user
     *
     * @param context  A context
     * @param callback  A device callback
     */
    @SuppressWarnings("unused")
    public static void logOut(Context context, DeviceCallback callback) {
        try {
            DeviceRequest request = new DeviceRequest(context);
            Device device = new Device(context);
            // The external code is cleared both on the device sent to the server and in local
            // preferences; the local value is removed before the request completes.
            device.setExternalCode(PreferenceUtils.getAppKey(context), null);
            PreferenceUtils.setExternalId(context, null);
            request.setDevice(device);
            Client.putDevice(request, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }

    }

    /**
     * Shows the ShowInAppCallback pop up
     *
     * @param view       main layout  view used to draw in app
     * @param context    A context
     * @param code       in app code to show
     * @param callback   ShowInAppCallback object
     */
    @SuppressWarnings("unused")
    public static void showPopUp(View view, Context context, String code, @Nullable ShowInAppCallback callback) {
        showPopUp(view, context, code, null, false, callback);
    }

    /**
     * Shows the ShowInAppCallback pop up with open view button
     *
     * @param view       main layout  view used to draw in app
     * @param context    A context
     * @param code       in app code to show
     * @param button     image button to open InApp
     * @param hideButton hide open button
     * @param callback   ShowInAppCallback object
     */
    @SuppressWarnings("unused")
    public static void showPopUp(View view, Context context, String code, @Nullable ImageButton button, boolean hideButton, @Nullable ShowInAppCallback callback) {
        InAppOblazo.createPopUp(view, context, code, button, hideButton, callback);
    }

    /**
     * load one or more in apps from an ids list
     *
     * @param context  A context
     * @param codes    in app code list to load
     * @param webViews web view list to show InApps
     * @param callback ShowInAppCallback object
     */
    @SuppressWarnings("unused")
    public static void showMultipleInApp(Context context, ArrayList<String> codes, ArrayList<WebView> webViews, @Nullable ShowInAppCallback callback) {
        InAppOblazo.createInApp(context, codes, webViews, callback);
    }

    /**
     * load in app from an identifier
     *
     * @param context Context
     * @param code    in app code to load
     * @param webView web view to show InApp
     * @param callback ShowInAppCallback object
     */
    @SuppressWarnings("unused")
    public static void showInApp(Context context, String code, WebView webView, @Nullable ShowInAppCallback callback) {
        InAppOblazo.createInApp(context, webView, code, callback);
    }

    /**
     * Send a custom event
     *
     * @param context  A context
     * @param customEvent  event identifier
     * @param callback  A base callback
     */
    @SuppressWarnings("unused")
    public static void sendCustomEvent(Context context, String customEvent, @Nullable BaseCallback callback) {
        try {
            EventRequest request = new EventRequest(context);
            request.setEventType(customEvent);
            Client.postSendCustomEvent(request, callback);
        } catch (Exception e) {
            if (callback != null) {
                // Failures here are reported with the device error code, not a separate event
                // code.
                callback.onFail(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
        }
    }

    /**
     * set the task executor type to be used in library
     *
     * @param context  A context
     * @param type   executor Type to be used in library
     */
    @SuppressWarnings("unused")
    public static void setExecutorType(Context context, ExecutorType type) {
        PreferenceUtils.setExecutorType(context, type);
    }

    /**
     * request the trigger to start the location service
     *
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for the location request that ServiceUtils makes are handled; any other
        // request code is ignored.
        if (requestCode == ServiceUtils.LOCATION_PERMISSION_REQUEST) {
            if (grantResults.length > 0) {
                // The loop runs over permissions and indexes grantResults with the same index,
                // relying on both arrays having the same length as Android delivers them.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // The location service starts only when fine location is granted;
                            // coarse location alone does not start it.
                            ServiceUtils.registerLocationService(context);
                        }
                    }
                }
            }
        }
    }
}
