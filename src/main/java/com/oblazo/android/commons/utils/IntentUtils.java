package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentUtils {
    //region Public methods

    /**
     * Get an home Activity for app
     */
    public static Intent getAppIntent(Context context, String defaultActivity) {
        Intent intent;
        // A null, empty or unloadable class name yields null here, which selects the
        // launcher-category fallback below.
        Class homeActivityClass = getActivityClass(defaultActivity);

        if (homeActivityClass != null) {
            intent = new Intent(context, homeActivityClass);
            // CLEAR_TASK only takes effect together with NEW_TASK; both are set so the target
            // starts as the root of a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The fallback names no component, only this app's package, so the system resolves it
            // to the app's own launcher activity.
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Get an Activity Class for app
     */
    private static Class getActivityClass(String defaultActivity) {
        Class result = null;
        try {
            if (defaultActivity != null && !defaultActivity.equals("")) {
                // Any lookup failure, including ClassNotFoundException, is caught below and
                // reported only as a stack trace, so callers see just a null result.
                result = Class.forName(defaultActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get the intent for open browser with URL
     */
    public static Intent getOpenURLIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Get the intent for open dialer with phone number
     */
    public static Intent getCallIntent(String phoneNumber) {
        Intent result;

        // phoneNumber must be non-null; trimming keeps surrounding whitespace out of the tel: URI.
        final String url = ("tel:"+phoneNumber.trim());
        result = new Intent(Intent.ACTION_DIAL);
        result.setData(Uri.parse(url));

        return result;
    }

    /**
     * Get the intent for open store with o without package name
     */
    public static Intent getMarketIntent(Context context, String packageName) {
        String uri;
        try {
            // Throws when the Play Store package is not installed; the catch then switches to the
            // web URL, so the market scheme is only used when that app is present.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            uri = "market://details?id="+packageName;
        } catch (Exception e) {
            uri = "https://play.google.com/store/apps/details?id="+packageName;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    /**
     * Get the intent for generate share user with text
     */
    public static Intent getShareIntent(Context context, String text) {
        Intent result;
        result = new Intent(Intent.ACTION_SEND);
        result.putExtra(Intent.EXTRA_TEXT, text);
        result.setType("text/plain");
        return result;
    }

    /**
     * Get the intent for open wallet with URL
     */
    public static Intent getWalletIntent(Context context, String url) {
        Intent walletIntent = new Intent(Intent.ACTION_VIEW);
        walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        walletIntent.setDataAndType(Uri.parse(url), "application/vnd.apple.pkpass");

        List<ResolveInfo> walletActivitiesList = context.getPackageManager().queryIntentActivities(walletIntent, 0);
        // When no activity handles the pkpass MIME type, setData clears that type, so the intent
        // becomes a plain VIEW of the URL.
        if(walletActivitiesList.size() == 0) {
            walletIntent.setData(Uri.parse(url));
        }
        return walletIntent;
    }

    //endregion
}
