package com.oblazo.android.inapp.models;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppSendStatistics;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

/**
 * Entry points that render an InApp either as a pop-up window or inside a WebView supplied by the
 * caller.
 */
public class InAppNotification{

    private static final String TAG = "[IND]InAppNotification";

    private static Log log;


    /**
     * Method that allows display an inApp already (Pop Up)
     * @param context a context
     * @param background view where it will be shown an inApp, if this is null it is displayed in a webView
     * @param inApp object inApp serialize
     * @param closeButton ImageButton with Icon
     * @param closeIconDisabled Boolean if it is true the closeIcon is disabled
     * @param callback ShowInappCallback with the user response
     */


    public static void showPopUp(final Context context, final View background, final InApp inApp, @Nullable final ImageButton closeButton, final boolean closeIconDisabled, @Nullable final ShowInAppCallback callback) {
        // The logger is static and rebuilt on every call, so the latest context is the one it
        // keeps.
        log = new Log(TAG,context);
        // The URL is read off the main thread, and onPostExecute runs on the main thread, where
        // the PopupWindow must be built.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {
                // Throws NullPointerException when the campaign had no properties.
                return inApp.getProperties().getContentUrl();
            }

            @Override
            protected void onPostExecute(String contentUrl) {
                super.onPostExecute(contentUrl);
                new InAppPopUp(context,contentUrl,background,inApp,closeButton,closeIconDisabled,callback);
            }
        }.execute();

    }

    /**
     * Method that allows display an inApp already (BanneTop, BannerBottom, FullScreen, an element created)
     * @param context a context
     * @param view element where it will be shown an inApp
     * @param inApp object inApp serialize
     * @param callback ShowInappCallback with the user response
     */

    public static void showInApp(final Context context,final WebView view, final InApp inApp, @Nullable final ShowInAppCallback callback) {


        log = new Log(TAG,context);
        final String contentUrl = inApp.getProperties().getContentUrl();
        try {
            InAppUtils.drawInApp(view,contentUrl,false);
            // getAction may be null when properties had no action; the resulting exception is
            // reported through onFail.
            final InAppAction action = inApp.getProperties().getAction();
            final Intent intent = inApp.getProperties().getAction().getIntent(context);
            // Without an action intent, no touch listener is set and the WebView keeps its normal
            // touch handling.
            if (intent != null) {
                view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            // DOWN must be consumed; otherwise the matching UP never reaches this
                            // listener.
                            case MotionEvent.ACTION_DOWN:
                                return true;
                            case MotionEvent.ACTION_UP:
                                try {
                                    context.startActivity(intent);
                                } catch (Exception exception) {
                                    log.e("error deeplink no correcto: " + exception.getLocalizedMessage()).writeLog();
                                }
                                // The click statistic is sent even when starting the activity
                                // failed.
                                InAppSendStatistics.setIntent(action,"content",inApp,context);
                                return true;
                            default:
                                break;
                        }
                        return false;
                    }

                });
            }
            // Reports onLoad once drawing has been started, not when the page has finished
            // loading.
            if (callback != null) {
                callback.onLoad(inApp.getSchema().getCode(), view);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFail(inApp.getSchema().getCode(),view,e.getMessage());
            }
        }
    }
}
