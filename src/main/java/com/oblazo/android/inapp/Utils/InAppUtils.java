package com.oblazo.android.inapp.Utils;

import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.oblazo.android.commons.utils.ErrorUtils;

import java.nio.charset.StandardCharsets;

public class InAppUtils {

    private final static String TAG = "[IND]InAppUtils";

    public static void drawInApp(WebView hueco, String html, Boolean popUp) {
        // Posting to the view runs the settings and load on the thread that owns the WebView,
        // since callers may be on a worker thread.
        hueco.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hueco.getSettings().setJavaScriptEnabled(true);
                    hueco.setHorizontalScrollBarEnabled(false);
                    hueco.setVerticalScrollBarEnabled(false);
                    hueco.getSettings().setUseWideViewPort(true);
                    hueco.getSettings().setLoadWithOverviewMode(true);
                    // Pop ups receive raw HTML, handed on in base64 so that "#" and "%" in it are
                    // not read as URL syntax; otherwise the string is taken as a URL to load.
                    if (popUp) {
                        hueco.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                    } else {
                        hueco.loadUrl(html);
                    }
                } catch (Exception e) {
                    Log.e(TAG, ErrorUtils.INAPP_ERROR_CONTENT_MESSAGE + ": " + e.getLocalizedMessage());
                }
            }
        });
    }
}
