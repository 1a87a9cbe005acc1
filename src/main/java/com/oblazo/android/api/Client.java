package com.oblazo.android.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.api.responses.ApplicationResponse;
import com.oblazo.android.api.responses.DeviceResponse;
import com.oblazo.android.api.responses.EventResponse;
import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.PreferenceUtils;

/**
 * Conexión con los endpoints de la API
 */
public class Client extends BaseClient {
    /**
     * Every request URL is built as getApiURL(context) plus one of these paths, so each path must
     * start with "/" and never end with one.
     */
    private static final String TAG = "[IND]api.Client";
    private static final String URL_BASE = "https://device-api.example/v1";
    private static final String ENDPOINT_EVENT = "/event";
    private static final String ENDPOINT_EVENT_PUSH = ENDPOINT_EVENT + "/push";
    private static final String ENDPOINT_EVENT_VISIT = ENDPOINT_EVENT + "/visit";
    private static final String ENDPOINT_EVENT_PERMISSION = ENDPOINT_EVENT + "/permission";
    private static final String ENDPOINT_EVENT_LOCATION = ENDPOINT_EVENT + "/location";
    private static final String ENDPOINT_EVENT_CUSTOM = ENDPOINT_EVENT + "/custom";
    private static final String ENDPOINT_EVENT_NETWORK = ENDPOINT_EVENT + "/network";
    private static final String ENDPOINT_APPLICATION = "/application";
    private static final String ENDPOINT_APPLICATION_ALL = ENDPOINT_APPLICATION + "/all";

    private static final String ENDPOINT_DEVICE = "/device";

    private static final String ENDPOINT_DEVICE_TOPICS = ENDPOINT_DEVICE + "/topics";

    /**
     * Obtiene la URL original de la API o la personalizada si está definida
     *
     * @param context Context
     * @return API URL
     */
    private static String getApiURL(Context context) {
        // A stored custom URL takes priority over URL_BASE; the preference is read twice, so both
        // reads must agree. An empty stored value would make substring throw.
        String base = (PreferenceUtils.getApiURL(context) != null) ? PreferenceUtils.getApiURL(context) : URL_BASE;
        if ("/".equals(base.substring(base.length() - 1)))
            base = base.substring(0, base.length() - 1);
        return base;
    }

    /**
     * Request application/all
     * @param request {@link ApplicationRequest}
     * @param callback {@link BaseCallback}
     */
    public static void getApplicationAll(ApplicationRequest request, @Nullable BaseCallback callback) {
        get(getApiURL(request.getContext()) + ENDPOINT_APPLICATION_ALL, request.getApplicationRequest(), new ApplicationResponse(request.getContext(), callback));
    }

    /**
     * Post Device request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void postDevice(DeviceRequest request, @Nullable BaseCallback callback) {
        // The request object prepares its own body or params before the call; postDeviceRequest
        // clears the push token first, so the POST never carries one.
        post(getApiURL(request.getContext()) + ENDPOINT_DEVICE,
                request.postDeviceRequest(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Put Device request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void putDevice(DeviceRequest request, @Nullable BaseCallback callback) {
        // putDeviceRequest may replace the stored push token with the Firebase one as a side
        // effect, before the body is built.
        put(getApiURL(request.getContext()) + ENDPOINT_DEVICE,
                request.putDeviceRequest(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Get Device request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void getDevice(DeviceRequest request, @Nullable BaseCallback callback) {
        get(getApiURL(request.getContext()) + ENDPOINT_DEVICE,
                request.getDeviceRequest(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Post Device Topics request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void postDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        post(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS,
                request.postDeviceTopics(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Get Device Topics request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void getDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        get(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS,
                request.getDeviceTopics(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Delete Device Topics request
     *
     * @param request  DeviceRequest
     * @param callback BaseCallback
     */
    public static void deleteDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        // deleteDeviceTopics and postDeviceTopics need setTopics to have been called on the
        // request first.
        delete(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS,
                request.deleteDeviceTopics(),
                new DeviceResponse(request.getContext(), callback));
    }

    /**
     * Post Event Push request
     *
     * @param request EventRequest
     */
    public static void postEventPush(EventRequest request) {
        // Push, visit, permission and location events pass a null response handler, so the caller
        // gets no callback for them.
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_PUSH,
                request.postEventPushRequest(),
                null);
    }

    /**
     * Post Event Visit request
     *
     * @param request EventRequest
     */
    public static void postEventVisit(EventRequest request) {
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_VISIT,
                request.postEventVisitRequest(),
                null);
    }

    /**
     * Post Event Permission request
     *
     * @param request EventRequest
     */
    public static void postEventPermission(EventRequest request) {
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_PERMISSION,
                request.postEventPermissionRequest(),
                null);
    }

    /**
     * Post Event Location request
     *
     * @param request EventRequest
     */
    public static void postEventLocation(EventRequest request) {
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_LOCATION,
                request.postEventLocationRequest(),
                null);
    }

    /**
     * Post Event Custom request
     *
     * @param request EventRequest
     */
    public static void postSendCustomEvent(EventRequest request, @Nullable BaseCallback callback) {
        // Custom and network events, unlike the other events, report back through EventResponse
        // and the optional callback.
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_CUSTOM,
                request.sendEventCustomRequest(),
                new EventResponse(request.getContext(), callback));
    }

    /**
     * Post Send Network Event request
     *
     * @param request EventRequest
     */
    public static void postSendNetworkEvent(EventRequest request, @Nullable BaseCallback callback) {
        post(getApiURL(request.getContext()) + ENDPOINT_EVENT_NETWORK,
                request.sendEventNetworkRequest(),
                new EventResponse(request.getContext(), callback));
    }

}
