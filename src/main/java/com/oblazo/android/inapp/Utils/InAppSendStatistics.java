package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.Intent;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.services.StatisticInAppService;

/**
 * This class contains the method to send a intent with the action that the customer did with the
 * InApp message.
 */
public class InAppSendStatistics {

    /**
     * This variable is a constant string that contains the TAG for the class.
     */
    private static final String TAG = "[IND]InAppSendStatistics";
    private static Log log = null;

    /**
     * This method do an intent with the information about the action that the
     * customer did with the {@link InApp} message.
     * @param inAppAction {@link InAppAction} action from the button.
     * @param buttonId {@link String} contain the information about the button.
     * @param inApp {@link InApp} that the customer clicked.
     * @param context {@link Context} of the application.
     */
    public static void setIntent(final InAppAction inAppAction,
                                 final String buttonId,
                                 final InApp inApp,
                                 final Context context) {
        // The log is replaced on each call and is only used in the catch below.
        log = new Log(TAG, context);
        try {
            // Buttons whose action yields no intent send no statistic at all.
            final Intent intent = inAppAction.getIntent(context);
            if (intent != null) {
                Intent inAppServiceIntent = new Intent(context, StatisticInAppService.class);
                // The extras carry the campaign, its version and the button so the service can
                // record which button of which version was clicked.
                inAppServiceIntent.putExtra(StatisticInAppService.EXTRA_INAPP_ID, inApp.getInAppId());
                inAppServiceIntent.putExtra(StatisticInAppService.EXTRA_LAST_VERSION_ID, inApp.getLastVersionId());
                inAppServiceIntent.putExtra(StatisticInAppService.EXTRA_CLICKED_BUTTON, buttonId);
                // The action's own intent travels inside the service intent, so the service gets
                // both the statistic and the action to run.
                inAppServiceIntent.putExtra(StatisticInAppService.EXTRA_INTENT_ACTION, intent);

                context.startService(inAppServiceIntent);
            }
        } catch (Exception e){
            // Any failure while building or starting the service is only logged; the click is not
            // retried.
            log.e(ErrorUtils.INSTANCE.inappError(ErrorCode.GENERAL_ERROR.getErrorId(),
                    e.getLocalizedMessage())).writeLog();
        }
    }
}
