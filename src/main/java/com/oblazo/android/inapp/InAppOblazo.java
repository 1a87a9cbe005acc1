package com.oblazo.android.inapp;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppNotification;

import java.util.ArrayList;

/**
 * This class have methods to create the layout for the InApp solution.
 * These methods make the get request to do the layout with the content
 * of InApp message that will be send.
 */
public class InAppOblazo {

    /**
     * This variable is a constant string that contains the TAG for the class.
     */
    private final static String TAG = "[IND]InAppOblazo";
    /**
     * This variable is a {@link Log} reference used to printing the log messages in the console.
     */
    private static Log log = null;

    /**
     * Method that makes a pop up in a {@link View} from an InApp message with the information.
     * @param view {@link View} on which the pop up will appear.
     * @param context {@link Context} Application's context.
     * @param inAppId {@link String} InApp's tag or inAppId.
     * @param closeIcon {@link ImageButton} Pop up's close icon.
     * @param closeIconDisabled {@link Boolean} Flag to disabled the close button.
     * @param showInAppCallback Callback to check the layout's status.
     */
    public static void createPopUp(final View view,
                                   final Context context,
                                   final String inAppId,
                                   @Nullable final ImageButton closeIcon,
                                   final boolean closeIconDisabled,
                                   @Nullable final ShowInAppCallback showInAppCallback) {
        log = new Log(TAG, context);
        // The pop up is only built once the campaign request succeeds; on failure nothing is shown
        // and only the callback hears about it.
        inAppGet(context, inAppId, new InAppCallback(context) {
            @Override
            public void onSuccess(final InApp inApp) {
                InAppNotification.showPopUp(context,
                        view,
                        inApp,
                        closeIcon,
                        closeIconDisabled,
                        showInAppCallback);
            }

            @Override
            public void onFail(final Error e) {
                // The callback is optional, so a failed request with no callback passes silently.
                if (showInAppCallback != null) {
                    // A pop up has no caller-supplied WebView, so the failure reports null in that
                    // slot.
                    showInAppCallback.onFail(inAppId, null, e.getErrorMessage());
                }
            }
        });
    }

    /**
     * This method makes the get request to fill the layout from an InApp message in a {@link View}.
     * @param context {@link Context} this parameter contains the application context.
     * @param webView {@link WebView} View which contain the information from the InApp message.
     * @param inAppId {@link String} InApp's tag or inAppId.
     * @param showInAppCallback Callback to check the layout's status.
     *                          This callback returns a String whit the error ifs there is any.
     */
    public static void createInApp(final Context context,
                                   final WebView webView,
                                   final String inAppId,
                                   @Nullable final ShowInAppCallback showInAppCallback) {
        // Each call replaces the shared static log, so the most recent caller's context is the one
        // any later logging uses.
        log = new Log(TAG, context);
        inAppGet(context, inAppId, new InAppCallback(context) {
            @Override
            public void onSuccess(final InApp inApp) {
                InAppNotification.showInApp(context, webView, inApp, showInAppCallback);
            }

            @Override
            public void onFail(final Error e) {
                if (showInAppCallback != null) {
                    // The failure is reported with the caller's WebView so the caller can tell
                    // which slot stayed empty.
                    showInAppCallback.onFail(inAppId, webView, e.getErrorMessage());
                }
            }
        });
    }

    /**
     * This method makes the get request to fill the layout from an InApp message in a {@link WebView}.
     * @param context {@link Context} this parameter contains the application context.
     * @param inAppIds {@link ArrayList<String>} Array which contains the IDs or tags from each InApp message.
     * @param webViews {@link ArrayList<WebView>} Array which contains the views where the messages will be drawn.
     * @param showInAppCallback Callback to check the layout's status.
     *                          This callback returns a String whit the error ifs there is any.
     */
    public static void createInApp(final Context context,
                                   final ArrayList<String> inAppIds,
                                   final ArrayList<WebView> webViews,
                                   @Nullable final ShowInAppCallback showInAppCallback) {
        log = new Log(TAG, context);
        // Ids and views are paired by index, so lists of different lengths, or empty lists, start
        // nothing at all and no callback fires.
        if (inAppIds.size() == webViews.size() && inAppIds.size() > 0) {
            // Both lists are consumed by the chain that starts here, so the caller's lists end up
            // empty afterwards.
            InAppOblazo.thread(context, inAppIds, webViews, showInAppCallback);
        }
    }


    /**
     * This method make the get request of the information about an specific InApp message.
     * @param context {@link Context} from the application.
     * @param inAppId {@link String} that contains the inAppId or tag of the InApp message.
     * @param inAppCallback {@link InAppCallback} Callback to check the response of the get request.
     */
    public static void inAppGet(final Context context,
                                final String inAppId,
                                final InAppCallback inAppCallback) {
        // The id is sent as the campaign tag; the request carries the context so the client can
        // read the stored API URL.
        final CampaignInAppRequest request = new CampaignInAppRequest(context);
        request.setInAppId(inAppId);
        InAppClient.getInAppCampaign(request, inAppCallback);
    }

    /**
     * This method makes and starts a new thread to manage the execution of the
     * get request and layouts without break the async execution.
     * @param context {@link Context} Application's context.
     * @param inAppIds {@link ArrayList<String>} Array which contains the IDs or tags from each InApp message.
     * @param webViews {@link ArrayList<WebView>} Array which contains the views where the messages will be drawn.
     * @param showInAppCallback Callback to check the layout's status.
     *                          This callback returns a String whit the error ifs there is any.
     */
    static void thread(final Context context,
                       final ArrayList<String> inAppIds,
                       final ArrayList<WebView> webViews,
                       @Nullable final ShowInAppCallback showInAppCallback) {
        // Messages are loaded one at a time: each run takes the head pair and the next run starts
        // only after its load or failure is reported.
        Thread thread = new Thread() {
            public void run() {
            // Empty lists end the chain; this check is the only stop condition of the recursion.
            if (inAppIds.size() > 0 && webViews.size() > 0) {
                // Removing from the front keeps ids and views paired, which only holds while both
                // lists stay the same length.
                final String inAppId = inAppIds.remove(0);
                final WebView webView = webViews.remove(0);
                InAppOblazo.inAppGet(context, inAppId, new InAppCallback(context) {
                    @Override
                    public void onSuccess(final InApp inApp) {
                        InAppNotification.showInApp(context, webView, inApp, new ShowInAppCallback() {
                            @Override
                            public void onLoad(final String inAppId, final WebView webView) {
                                if (showInAppCallback != null) {
                                    showInAppCallback.onLoad(inAppId, webView);
                                }
                                // Loading the next pair only after this one finishes keeps the
                                // requests strictly sequential, one new thread per message.
                                InAppOblazo.thread(context, inAppIds, webViews, showInAppCallback);
                            }

                            @Override
                            public void onFail(final String inAppId, final WebView webView, final String error) {
                                if (showInAppCallback != null) {
                                    // This failure reports the campaign's schema code rather than
                                    // the id the caller asked for.
                                    showInAppCallback.onFail(inApp.getSchema().getCode(), webView, error);
                                }
                                // A failed draw still moves on, so one bad message does not stop
                                // the rest.
                                InAppOblazo.thread(context, inAppIds, webViews, showInAppCallback);
                            }
                        });
                    }

                    @Override
                    public void onFail(final Error e) {
                        if (showInAppCallback != null) {
                            showInAppCallback.onFail(inAppId, webView, e.getErrorMessage());
                        }
                        // A failed request also moves on to the next pair, keeping the chain going
                        // after any single error.
                        InAppOblazo.thread(context, inAppIds, webViews, showInAppCallback);
                    }
                });
            }
            }
        };
        thread.start();
    }
}
