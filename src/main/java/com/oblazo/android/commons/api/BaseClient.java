package com.oblazo.android.commons.api;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base to do the API calls.
 */
public class BaseClient {

    /** Tag for debugging */
    private static final String TAG = "[IND]api.BaseClient";

    /** Method type for GET requests. */
    private static final String METHOD_GET = "GET";

    /** Method type for PUT requests. */
    private static final String METHOD_PUT = "PUT";

    /** Method type for POST requests. */
    private static final String METHOD_POST ="POST";

    /** Method type for DELETE requests. */
    private static final String METHOD_DELETE = "DELETE";

    /**
     * Call the HTTP request async using the method established on the Preferences.
     * @param method Method required to request.
     * @param endpoint endpoint to do the request
     * @param request Body of the request
     * @param response Implementation to read the response
     */
    public static void call(final String method, final String endpoint, final BaseRequest request, final BaseResponse response) {

        // One Log instance is built here and shared by every executor path, so all output for a
        // call goes through it.
        final Log log = new Log(TAG,request.getContext());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callHttp(log,method,endpoint,request,response);
            }
        };

        //Executor depending by the type configured by the developers
        switch (PreferenceUtils.getExecutorType(request.getContext())) {
            case THREAD:
                log.d("THREAD").writeLog();
                new Thread(runnable).start();
                break;

            case ASYNC_RUNNABLE:
                log.d("ASYNC_RUNNABLE").writeLog();
                AsyncTask.execute(runnable);
                break;

            case ASYNC_BACKGROUND:
                log.d("ASYNC_BACKGROUND").writeLog();
                // Android runs AsyncTask.execute tasks one at a time on a serial executor, so
                // requests made this way queue behind each other.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        callHttp(log,method,endpoint,request,response);
                        return null;
                    }
                }.execute();
                break;

            case ASYNC_EXECUTOR:
                log.d("ASYNC_EXECUTOR").writeLog();
                // THREAD_POOL_EXECUTOR lets several requests run in parallel, unlike the serial
                // ASYNC_BACKGROUND path.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        callHttp(log,method,endpoint,request,response);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case EXECUTOR_RUNNABLE:
                log.d("EXECUTOR_RUNNABLE").writeLog();
                Executor  executor_runnable = new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        runnable.run();
                    }
                };
                // This executor runs the runnable inline, so the HTTP call blocks the calling
                // thread; on the main thread Android throws NetworkOnMainThreadException, which
                // the catch in callHttp turns into an error response.
                executor_runnable.execute(runnable);
                break;

            case EXECUTOR_THREAD:
                log.d("EXECUTOR_THREAD").writeLog();

            // EXECUTOR_THREAD falls through into default on purpose, so it and any unknown type
            // run on a new thread after its log line.
            default:
                Executor executor_thread = new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        new Thread(runnable).start();
                    }
                };
                executor_thread.execute(runnable);
                break;
        }
    }

    /**
     * Runs the request on the calling thread and reports every outcome through
     * response.processData, unless response is null. Non-HTTPS URLs are only logged, and no
     * callback is made.
     */
    public static void callHttp(Log log, String method, String endpoint, BaseRequest request, BaseResponse response) {
        JSONObject responseBody = null;
        try{
            // The app key query string is appended after the path placeholders are replaced, so a
            // placeholder value cannot change the query string.
            URL url = new URL(request.getPath(endpoint) + request.getParams());
            URLConnection rc = url.openConnection();

            if (rc instanceof HttpsURLConnection) {
                HttpsURLConnection connection = (HttpsURLConnection) rc;
                connection.setRequestMethod(method);
                //Setting headers
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("x-app-android", request.getPackageName());
                //Adding extra headers from the request implementation.
                String[] headers = request.addHeaders();
                if (headers != null) {
                    // Only one extra header is ever set; addHeaders returns the first non-null
                    // pair it finds.
                    connection.setRequestProperty(headers[0], headers[1]);
                }
                // The body is written after connect(); the output stream must still be opened
                // before getResponseCode(), which sends the request.
                connection.setDoOutput(!METHOD_GET.equals(method));
                connection.connect();
                if(!METHOD_GET.equals(method)){
                    //Setting body depending by the method
                    BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    os.write(request.getBody().getBytes());
                    os.flush();
                }
                //Getting the response if possible.
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();
                String responseBodyString="";
                // A body is read only for 2xx codes; in every other case responseBody stays null
                // when handed to processData.
                if(responseCode >= 200 && responseCode < 300){
                    BufferedReader in = new BufferedReader(new InputStreamReader(rc.getInputStream()));
                    String inputLine;
                    StringBuilder responseContent = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        // Every line gets a trailing newline, so a one-line body "{}" becomes
                        // "{}\n" before parsing.
                        responseContent.append(inputLine).append("\n");
                    }
                    in.close();
                    try {
                        responseBody = new JSONObject(responseContent.toString());
                        responseBodyString = responseBody.toString(4);
                    }catch ( JSONException e){
                        // A 2xx body that is not valid JSON, including an empty body, is reported
                        // as an empty JSONObject, not null.
                        responseBody = new JSONObject();
                    }
                    log.i("Method: "+method+"\n" +
                            "URL: "+url.toString()+"\n").d(!METHOD_GET.equals(method)?"Request Body: "+request.getBody()+"\n":"").i("Response Code: "+responseCode+"\n" +
                            "Response Message: "+responseMessage+"\n").d("Response Body: "+responseBodyString).writeLog();
                }else{
                    log.i("Method: "+method+"\n" +
                            "URL: "+url.toString()+"\n").d(!METHOD_GET.equals(method)?"Request Body: "+request.getBody()+"\n":"").i("Response Code: "+responseCode+"\n" +
                            "Error: "+responseMessage+"\n").writeLog();
                }
                connection.disconnect();
                if(response!=null){
                    response.processData(responseCode, responseMessage, responseBody);
                }
            }else{
                log.w("Is not a HttpsConnection: "+url.toString()).writeLog();
            }
        }catch (Exception e){
            // Every exception, including I/O and timeouts, is logged and reported under the
            // API_PARAMETER_MISSING code.
            log.e(ErrorUtils.INSTANCE.apiError(ErrorCode.API_PARAMETER_MISSING.getErrorId(), e.getLocalizedMessage())).writeLog();
            e.printStackTrace();
            if (response!=null){
                    // Uses 600 as the code only when that error id is null, so callers can always
                    // tell these failures apart from real HTTP status codes.
                    if(ErrorCode.API_PARAMETER_MISSING.getErrorId() != null) {
                        response.processData(ErrorCode.API_PARAMETER_MISSING.getErrorId(), e.getLocalizedMessage(), new JSONObject());
                    }
                    else{response.processData(600, e.getLocalizedMessage(), new JSONObject());}
            }
        }
    }

    /**
     * GET call using the endpoint, request and response implementations asynchronously.
     * @param endpoint URL where the request will be redirected
     * @param request {@link BaseRequest} Body
     * @param response {@link BaseResponse} Implementation to read the response
     */
    protected static void get(String endpoint, BaseRequest request, @Nullable BaseResponse response) {
        call(METHOD_GET, endpoint, request, response);
    }

    /**
     * POST call using the endpoint, request and response implementations asynchronously.
     * @param endpoint URL where the request will be redirected
     * @param request {@link BaseRequest} Body
     * @param response {@link BaseResponse} Implementation to read the response
     */
    protected static void post(String endpoint, BaseRequest request, BaseResponse response) {
        call(METHOD_POST, endpoint, request, response);
    }

    /**
     * PUT call using the endpoint, request and response implementations asynchronously.
     * @param endpoint URL where the request will be redirected
     * @param request {@link BaseRequest} Body
     * @param response {@link BaseResponse} Implementation to read the response
     */
    protected static void put(String endpoint, BaseRequest request, BaseResponse response) {
        call(METHOD_PUT, endpoint, request, response);
    }

    /**
     * DELETE call using the endpoint, request and response implementations asynchronously.
     * @param endpoint URL where the request will be redirected
     * @param request {@link BaseRequest} Body
     * @param response {@link BaseResponse} Implementation to read the response
     */
    protected static void delete(String endpoint, BaseRequest request, BaseResponse response) {
        call(METHOD_DELETE, endpoint, request, response);
    }
}
