/*
 * Receives display events for an in-app view. Load and failure must be implemented, while the
 * click, close and dismiss hooks do nothing by default.
 */
package com.oblazo.android.inapp.callbacks;

import android.webkit.WebView;

public abstract class ShowInAppCallback {



    public abstract void onFail(String code,WebView webView,String message);
    public abstract void onLoad(String code,WebView webView);
    public void didClicked() {
    }
    public void didClosed() {
    }
    public void didDismissed() {
    }
}
