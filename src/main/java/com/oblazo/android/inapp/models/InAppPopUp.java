/*
 * Shows a campaign as a centered pop-up window. The constructor calls draw once, and when showTime
 * is non-zero it also starts a timer that dismisses the window after that many seconds. draw
 * inflates the layout, sets up the close button, sizes the window from the schema and downloads
 * the HTML on a background thread. It then installs the outside-tap and action touch handlers and
 * shows the window over a dimmed backdrop. The ShowInAppCallback hears about load, failure, click,
 * close and dismissal.
 */
package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.oblazo.android.R;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppSendStatistics;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class InAppPopUp extends PopupWindow {

    private static final String TAG = "[IND]InAppPopUp";

    /**
     * Static, so each draw replaces the logger that every pop-up's touch handler uses.
     */
    private static Log log;

    public InAppPopUp(final Context context, final String contentUrl, final View background,
                      final InApp inApp, @Nullable final ImageButton closeButton,
                      final boolean closeIconDisabled, @Nullable final ShowInAppCallback callback) {
        super(context);

        final int millisPerSecond = 1000;
        final int showTime = inApp.getProperties().getShowTime();
        if(showTime!=0){
            // Drawn once; the timer only dismisses the pop-up when showTime has passed.
            draw(context,contentUrl,background,inApp,closeButton,closeIconDisabled,callback);
            // A showTime of 5 gives a 5000 ms countdown with 1000 ms ticks. The product is an int,
            // so very large showTime values overflow.
            new CountDownTimer(showTime * millisPerSecond, millisPerSecond) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // A timed dismissal calls no callback, unlike the close button and outside
                    // taps.
                    dismiss();
                }
            }.start();
        }else{
            draw(context,contentUrl,background,inApp,closeButton,closeIconDisabled,callback);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void draw(final Context context, final String contentUrl, final View background, final InApp inApp, @Nullable ImageButton closeButton, final boolean closeIconDisabled, @Nullable final ShowInAppCallback callback) {
        log = new Log(TAG,context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.webview_popup, null, false);
        final WebView inAppWeb = layout.findViewById(R.id.inAppPopUp);
        ImageButton closeBtn = layout.findViewById(R.id.imageView);
        try{

            // When the icon is enabled, a button supplied by the caller is moved into the web
            // view's layout and aligned right; otherwise the layout's own button is made visible.
            // Either way, a click reports didClosed and then dismisses the window.
            if (!closeIconDisabled) {
                if (closeButton != null) {
                    RelativeLayout webViewLayout = layout.findViewById(R.id.layoutWebView);
                    // The supplied button must already carry RelativeLayout params. If it has
                    // none, or params of another type, the exception reaches the outer catch and
                    // becomes onFail before the window is shown.
                    RelativeLayout.LayoutParams closeIconParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                    closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    closeIconParams.addRule(RelativeLayout.ALIGN_RIGHT);
                    closeButton.setLayoutParams(closeIconParams);
                    // addView throws if the button already has a parent, so the caller's button
                    // must be detached.
                    webViewLayout.addView(closeButton);
                } else {
                    closeBtn.setVisibility(ImageButton.VISIBLE);
                    closeButton = closeBtn;
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.didClosed();
                        }
                        dismiss();
                    }
                });
            }

            // Both sides use the same factor, which keeps the schema's aspect ratio. A 300x500
            // schema with a scale of 2.0 gives a 600x1000 window, and the int casts truncate any
            // fraction.
            final double scale = PopUpUtils.scalePopUp(inApp.getSchema().getWidth(), inApp.getSchema().getHeight());
            int widthScale = (int) (inApp.getSchema().getWidth() * scale);
            int heightScale = (int) (inApp.getSchema().getHeight() * scale);

            this.setWidth(widthScale);
            this.setHeight(heightScale);

            // The download runs off the main thread because Android forbids network access on it.
            // The window can therefore be shown before the HTML has loaded.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(contentUrl);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                        String html = "";
                        for (String line; (line = reader.readLine()) != null; ) {
                            // Lines are joined without their line breaks.
                            html += line;

                        }
                        reader.close();
                        //HTML TO DOWNLOAD
                        String oldString = "width:" + inApp.getSchema().getWidth() + "px;height:" + inApp.getSchema().getHeight() + "px";
                        String sizeAttr = "width:100%;height:100%";
                        String newHtml = html.replace(oldString, sizeAttr);
                        // Only this exact doctype string is removed.
                        final String htmlSinDoctype = newHtml.replace("<!DOCTYPE html>", "");

                        InAppUtils.drawInApp(inAppWeb,htmlSinDoctype,true);

                    } catch (Exception e) {
                        // Download and parse errors are only printed; no callback is told about
                        // them.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();


            this.setContentView(layout);
            // Being focusable and outside-touchable lets the window receive taps beyond its
            // bounds, which the interceptor below uses to detect dismissal.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Coordinates are relative to the window, so a tap at x = 650 on a 600-wide
                    // window counts as outside and reports didDismissed.
                    if ((event.getX() < 0) || (event.getX() > getWidth()) || (event.getY() < 0) || (event.getY() > getHeight())) {
                        if (callback != null) {
                            callback.didDismissed();
                        }
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            final InAppAction action = inApp.getProperties().getAction();
            // The campaign must have an action. A missing one throws here, and the outer catch
            // reports onFail, so the window is never shown.
            final Intent intent = inApp.getProperties().getAction().getIntent(context);
            if (intent != null) {

                inAppWeb.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // ACTION_DOWN returns true so the view keeps receiving the ACTION_UP of
                        // the same gesture.
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                return true;

                            case MotionEvent.ACTION_UP:
                                try {

                                    // A failed launch is only logged; statistics, didClicked and
                                    // dismissal still follow.
                                    context.startActivity(intent);
                                } catch (Exception exception) {
                                    log.e("error deeplink no correcto: " + exception.getLocalizedMessage()).writeLog();
                                }
                                InAppSendStatistics.setIntent(action,"content",inApp,context);

                                if (callback != null) {
                                    callback.didClicked();
                                }
                                dismiss();
                                return true;

                            case MotionEvent.ACTION_OUTSIDE:
                                if (callback != null) {
                                    callback.didDismissed();
                                }
                                dismiss();
                                return true;

                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
            // The window is shown only after every handler is in place. With a null background it
            // is never shown, yet onLoad is still called.
            darkBackground(context,background);
            if(callback != null){
                callback.onLoad(inApp.getSchema().getCode(),inAppWeb);
            }

        }catch (Exception e){
            if(callback != null){
                callback.onFail(inApp.getSchema().getCode(),inAppWeb,e.getMessage());
            }
        }
    }

    private void darkBackground(Context context,View background) {
        if (background != null){
            this.showAtLocation(background, Gravity.CENTER, 0, 0);
            final View container;
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // On API levels above 22, an extra wrapper sits between the content and the window
            // root, so the grandparent is the view that holds the window's layout params.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                container = (View) this.getContentView().getParent().getParent();
            } else {
                container = (View) this.getContentView().getParent();
            }
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();

            // showAtLocation runs first because the window must be attached before its params can
            // be updated; a dimAmount of 0.5 darkens the screen behind it by half.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            windowManager.updateViewLayout(container, params);
        }
    }
}
