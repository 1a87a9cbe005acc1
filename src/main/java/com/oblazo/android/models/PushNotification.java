/*
 * Builds and posts one Android notification from a Push, and can then animate it. showNotification
 * reads the color and icon ids from the manifest meta-data and creates a builder, with a channel
 * on Android O and later. It then adds icons, text, the tap action, up to two buttons and a style,
 * chosen by whether an image downloaded and by the layout settings. It posts under the push id
 * unless the push is silent. The helpers read fields that showNotification sets (context, log, pm,
 * appInfo, smallIcon, largeIcon), so they expect it to have run first. If frames were fetched,
 * startGif cycles them on a background thread.
 */
package com.oblazo.android.models;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.oblazo.android.HiddenActivity;
import com.oblazo.android.R;
import com.oblazo.android.commons.models.BaseAction;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.Layout;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.models.PushAction;
import com.oblazo.android.commons.models.PushButton;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.GifDecoder;
import com.oblazo.android.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class to manage push notifications.
 */
public class PushNotification {

    /**
     * Used as both the id and the visible name of the channel; because the id stays the same, each
     * call to createNotificationChannel reuses the existing channel instead of adding a new one.
     */
    private static final String DEFAULT_CHANNEL_ID = "default";

    private static final String TAG = "[IND]PushNotification";
    /**
     * Supplies the id, texts, image URLs, actions, buttons and layout choices; set once by the
     * constructor.
     */
    private Push push;
    /**
     * Null until showNotification runs, yet every helper's catch block logs through it.
     */
    private Log log = null;

    /**
     * A tinted bitmap drawn only into the custom RemoteViews layouts; the builder receives the raw
     * resource id instead.
     */
    private Bitmap smallIcon = null;
    /**
     * Downloaded from push.getIcon(); null when there is no URL or the download fails, and then
     * the layouts keep their icon container hidden.
     */
    private Bitmap largeIcon = null;

    private PackageManager pm;
    /**
     * Used by the custom layouts to get the app label; stays null if the package lookup failed,
     * and then those layout helpers fail inside their own catch.
     */
    private ApplicationInfo appInfo;
    private Context context;
    /**
     * Both stay 0 when the meta-data key is absent, because Bundle.getInt returns 0 then; 0
     * selects the default color and icon.
     */
    private int colorManifest = 0;
    private int iconManifest = 0;

    /**
     * Created in showNotification and still changed by the startGif thread after that method
     * returns.
     */
    private NotificationCompat.Builder builder;

    private String channelName = null;
    private String silentChannelName = null;

    /**
     * Only stores the payload; nothing is built until showNotification is called.
     */
    public PushNotification(final Push push) {
        this.push = push;
    }

    /**
     * Show a notification.
     *
     * @param context Context
     */
    @SuppressLint("RestrictedApi")
    public void showNotification(final Context context) {
        // Read once and used twice: to decide on a channel and to allow the gif animation.
        final int apiVersion = Build.VERSION.SDK_INT;

        this.context = context;
        log = new Log(TAG, context);

        // If the service is missing, nothing is built or posted.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Retrieve appInfo to get name and icon of the application
            pm = context.getPackageManager();
            // GET_META_DATA is needed, or metaData would not be filled in.
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the getInt calls then
            // throw a NullPointerException, which the catch below logs, and both ids stay 0.
            Bundle bundle = appInfo.metaData;
            colorManifest = bundle.getInt("oblazo.color");
            iconManifest = bundle.getInt("oblazo.icon");
        } catch (PackageManager.NameNotFoundException ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        } catch (NullPointerException ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }

        if (notificationManager != null) {
            try {
                // Before O, sound, vibration and lights are set on each notification; from O on
                // they come from the channel.
                if (apiVersion < Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(context, null);
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(uri);
                    // Vibration pattern: wait 100 ms, then vibrate for 300 ms.
                    builder.setVibrate(new long[]{100, 300});
                    // Green LED, on for 300 ms and off for 100 ms.
                    builder.setLights(Color.GREEN, 300, 100);
                } else {
                    // The channel has to be registered before a builder is tied to its id.
                    NotificationChannel notificationChannel = createChannel();
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder = new NotificationCompat.Builder(context, notificationChannel.getId());
                    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                }

                // Default color
                String color = context.getResources().getString(R.color.colorNotificationDefault);
                // The color is kept in two forms: as a string for Color.parseColor and tintBitmap
                // in the custom layouts, and as an int for the builder.
                builder.setColor(ContextCompat.getColor(context, R.color.colorNotificationDefault));

                // Change color depending on the manifest
                if (colorManifest != 0) {
                    try {
                        // If the manifest id does not resolve, the catch leaves the default color
                        // in place.
                        color = context.getResources().getString(colorManifest);
                        builder.setColor(ContextCompat.getColor(context, colorManifest));
                    } catch (Resources.NotFoundException ex) {
                        log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
                    }
                }

                // Add the icon depending on the manifest
                if (iconManifest != 0) {
                    // Get icon defined by developer to add to the push
                    Bitmap iconTmp = BitmapFactory.decodeResource(context.getResources(), iconManifest);
                    // The builder takes the resource id for the status-bar icon; the tinted bitmap
                    // is only for the custom layouts.
                    smallIcon = ImageUtils.tintBitmap(iconTmp, color);
                    builder.setSmallIcon(iconManifest);
                } else {
                    // Default icon
                    Bitmap iconTmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground);
                    smallIcon = ImageUtils.tintBitmap(iconTmp, color);
                    builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
                }

                //Add large icon to the notification
                if (push.getIcon() != null) {
                    // Blocking network download on the calling thread.
                    largeIcon = getImage(push.getIcon());
                }

                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }

                //Add title and text
                builder.setContentTitle(push.getTitle());
                builder.setContentText(push.getBody());

                //Add main action to the notification
                if (push.getAction() != null) {
                    // Auto-cancel follows the destroy flag. A content intent is added only when
                    // that flag is set, so for a main action that is not "destroy", tapping the
                    // body has no intent attached.
                    builder.setAutoCancel(push.getAction().isDestroy());
                    //AutoDestroy
                    if (push.getAction().isDestroy()) {
                        // Button id 0 marks a tap on the body; the buttons use 1 and 2, so
                        // HiddenActivity and the request codes can tell them apart.
                        builder.setContentIntent(getIntent(push.getAction(), 0));
                    }
                }

                //Add buttons to the notification
                if (push.getButtons() != null) {
                    // At most two buttons are added; any more are ignored.
                    if (push.getButtons().length > 0) {
                        PushButton[] buttons = push.getButtons();
                        builder.addAction(new NotificationCompat.Action.Builder(0, buttons[0].getLabel(), getIntent(buttons[0].getAction(), 1)).build());
                        if (buttons.length > 1) {
                            builder.addAction(new NotificationCompat.Action.Builder(0, buttons[1].getLabel(), getIntent(buttons[1].getAction(), 2)).build());
                        }
                    }
                }

                //Add image or text to the notification
                Bitmap image = null;
                if (push.getImage() != null) {
                    image = getImage(push.getImage());
                }

                //Condition if notification have image
                if (image != null) {
                    // The stored basic layout decides between a custom collapsed view and the
                    // system BigPictureStyle.
                    LayoutBasic layoutBasic = PreferenceUtils.getLayoutBasic(context);
                    if (layoutBasic == LayoutBasic.custom) {
                        customBasic(builder, color);
                    } else {
                        // The body text is reused as the summary; bigLargeIcon gets largeIcon,
                        // which may be null.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(push.getBody()).bigLargeIcon(largeIcon));
                    }

                    // half_width and full_width replace the collapsed and heads-up views that
                    // customBasic may have set. The composition view is used only when neither of
                    // those applies. Example: layout full_width with basic custom runs
                    // customBasic, then customFullWidth overrides it, and no composition is built.
                    if (push.getLayout() == Layout.half_width) {
                        customHalfWidth(builder, color, image);
                    } else if (push.getLayout() == Layout.full_width) {
                        customFullWidth(builder, image);
                    } else if (push.getLayout() == Layout.custom
                            || layoutBasic == LayoutBasic.custom) {
                        setImageComposition(builder, image, color);
                    }
                } else {//If notification does not have image
                    // With no image, the body becomes expandable text.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.getBody()));
                }

                //Add gif to the notification
                Bitmap[] gif = getGif(push.getGif());

                //Type notification -> heads-up
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                // A push that is not disposable becomes ongoing, so the user cannot swipe it away.
                if (!push.isDisposable()) {
                    builder.setOngoing(true);
                }

                //Silent notification
                if (!push.isSilent()) {
                    // Silent pushes are built but never posted. Posting with the same id replaces
                    // any notification already shown under that id.
                    notificationManager.notify(push.getId(), builder.build());
                    //Action for Gif
                    if (gif != null && gif.length > 0 && apiVersion > Build.VERSION_CODES.M) {
                        startGif(notificationManager, builder, gif);
                    }
                }
            } catch (Exception exception) {
                // Any failure while building stops the method before posting and is only logged.
                log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), exception.getLocalizedMessage())).writeLog();
            }
        }
    }

    /**
     * Create new notification channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected NotificationChannel createChannel() {
        //Create Default channel
        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
        // IMPORTANCE_HIGH allows heads-up display; the light, vibration and badge settings take
        // effect only when the channel is first created.
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.enableVibration(true);
        notificationChannel.setShowBadge(true);
        notificationChannel.setVibrationPattern(new long[]{100, 300});
        return notificationChannel;
    }

    /**
     * Get pending intent that initializes the intent action.
     *
     * @param pushAction PushAction
     * @param buttonId   int
     * @return PendingIntent
     */
    protected PendingIntent getIntent(final PushAction pushAction, final int buttonId) {
        try {
            // The action builds its own target intent; if it gives null, this method returns null.
            Intent intent = pushAction.getIntent(context);
            if (intent != null) {
                if (pushAction.getType() == BaseAction.Type.APP) {
                    // Only APP actions get the serialized push as an extra.
                    intent.putExtra(Push.EXTRA_PUSH, push.toString());
                }

                // The real intent is wrapped: HiddenActivity is launched with the app key, push
                // id, button id and target intent as extras, and it receives the target intent to
                // act on.
                Intent hiddenActivityIntent = new Intent(context, HiddenActivity.class);
                hiddenActivityIntent.putExtra("StatisticService.EXTRA_APP_KEY", PreferenceUtils.getAppKey(context));
                hiddenActivityIntent.putExtra(HiddenActivity.EXTRA_PUSH_ID, push.getId());
                hiddenActivityIntent.putExtra(HiddenActivity.EXTRA_CLICKED_BUTTON, buttonId);
                hiddenActivityIntent.putExtra(HiddenActivity.EXTRA_INTENT_ACTION, intent);

                if (pushAction.getTopics() != null && pushAction.getTopics().length > 0) {
                    // Topics are attached only when the action has at least one.
                    hiddenActivityIntent.putExtra(HiddenActivity.EXTRA_ACTION_TOPICS, pushAction.topicsToString());
                }

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

                // Adds HiddenActivity together with its declared parent stack, so back navigation
                // follows the manifest hierarchy.
                taskStackBuilder.addNextIntentWithParentStack(hiddenActivityIntent);

                // Android 12 refuses a PendingIntent that does not state its mutability.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                // The request code is push.getId() * 10 + buttonId, so each button of each push
                // gets its own PendingIntent. Example: push 42 with button 2 gives 422, and the
                // body gives 420; FLAG_UPDATE_CURRENT refreshes the extras of a matching
                // PendingIntent.
                if (pushAction.isDestroy()) {
                    return taskStackBuilder.getPendingIntent(push.getId() * 10 + buttonId, PendingIntent.FLAG_UPDATE_CURRENT | flags);
                } else {
                    // For a non-destroy action, this returns an activity intent that names only
                    // the package and uses request code 0, the same for every push.
                    return PendingIntent.getActivity(context, 0, new Intent().setPackage(context.getPackageName()), flags);
                }
            }
        } catch (final Exception exception) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), exception.getLocalizedMessage())).writeLog();
        }
        // Null is returned for a null target intent or any exception.
        return null;
    }

    /**
     * Get the image that the push notification will use.
     *
     * @param url String
     * @return Bitmap
     */
    protected Bitmap getImage(final String url) {
        Bitmap image = null;
        // A null URL gives a null bitmap with no network access.
        if (url != null) {
            try {
                URL urlLarge = new URL(url);
                // decodeStream returns null for data it cannot decode, so callers must check for
                // null.
                image = BitmapFactory.decodeStream(urlLarge.openStream());
            } catch (final Exception exception) {
                // A failure while logging is caught and logged once more, so nothing leaves
                // getImage.
                try {
                    log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), exception.getLocalizedMessage())).writeLog();
                } catch (Exception ex) {
                    log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
                }
            }
        }
        // Null on any failure; callers treat null as "no image".
        return image;
    }

    /**
     * Decode gif.
     *
     * @param url String
     * @return Bitmap[]
     */
    protected Bitmap[] decodeGif(final String url) {
        Bitmap[] resultBmp = null;
        InputStream inputStream = null;

        // If the stream cannot be opened, inputStream stays null and the method returns an empty
        // array.
        try {
            URL gifUrl = new URL(url);
            inputStream = gifUrl.openStream();
        } catch (IOException ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
        try {
            if (inputStream != null) {
                GifDecoder gifDecoder = new GifDecoder();
                gifDecoder.read(inputStream, 0);
                // One slot per decoded frame; advance() must come before getNextFrame() for each
                // frame.
                resultBmp = new Bitmap[gifDecoder.getFrameCount()];
                for (int k = 0; k < resultBmp.length; k++) {
                    gifDecoder.advance();
                    Bitmap bmp = gifDecoder.getNextFrame();
                    resultBmp[k] = Bitmap.createBitmap(bmp);
                }
            } else {
                // Empty array when the URL could not be opened; null only when decoding threw.
                resultBmp = new Bitmap[0];
            }
        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
        return resultBmp;
    }

    /**
     * Get the list of gif.
     *
     * @param array String[]
     * @return Bitmap[]
     */
    protected Bitmap[] getGif(final String[] array) {
        // Stays null when the input is null or empty, or when an exception occurs.
        Bitmap[] frames = null;

        if (array != null) {
            try {
                if (array.length > 0) {
                    // A single URL containing ".gif" is decoded as an animated gif. Otherwise each
                    // URL is one still frame: three image URLs give three frames, and a failed
                    // download leaves a null slot.
                    if (array.length == 1 && array[0].contains(".gif")) {
                        //Gif decode
                        frames = decodeGif(array[0]);
                    } else { //Gif from images
                        //Use images picture as png, jpg
                        frames = new Bitmap[array.length];
                        for (int i = 0; i < array.length; i++) {
                            frames[i] = getImage(array[i]);
                        }
                    }

                }
            } catch (final Exception exception) {
                log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), exception.getLocalizedMessage())).writeLog();
            }
        }
        return frames;
    }

    /**
     * Create a custom push notification (without image)
     * without image.
     *
     * @param builder NotificationCompat.Builder
     */
    protected void customBasic(final NotificationCompat.Builder builder, final String color) {
        try {
            // A collapsed and heads-up layout with icon, app name, time, arrow, title, body and
            // optional large icon.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_base);
            if (smallIcon != null) {
                contentView.setImageViewBitmap(R.id.small_icon, smallIcon);
            }
            contentView.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            // Color.parseColor throws on a string it cannot parse; the catch then skips the whole
            // custom view.
            contentView.setTextColor(R.id.app_name, Color.parseColor(color));


            // Above M, the time view shows relative time through reflective setters; on older
            // versions a fixed HH:mm stamp goes into a separate view.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                contentView.setBoolean(R.id.time, "setShowRelativeTime", true);
                contentView.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat sdf = new SimpleDateFormat("HH:mm");
                String hour = sdf.format(new Date());
                contentView.setTextViewText(R.id.sendMoment, hour);
            }

            // The arrow drawable is tinted and then turned 180 degrees for the collapsed state;
            // setImageComposition uses it unrotated.
            Bitmap bitmapRotate = ImageUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), color);
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            bitmapRotate = Bitmap.createBitmap(bitmapRotate, 0, 0, bitmapRotate.getWidth(), bitmapRotate.getHeight(), matrix, true);
            if (bitmapRotate != null) {
                contentView.setImageViewBitmap(R.id.arrow, bitmapRotate);
            }

            contentView.setTextViewText(R.id.title, push.getTitle());
            contentView.setTextViewText(R.id.body, push.getBody());
            if (largeIcon != null) {
                contentView.setImageViewBitmap(R.id.large_icon, largeIcon);
                // The icon container becomes visible only when a large icon was loaded.
                contentView.setViewVisibility(R.id.icon_content, View.VISIBLE);
            }
            builder.setCustomContentView(contentView);
            // The same view is used for both the collapsed and the heads-up display.
            builder.setCustomHeadsUpContentView(contentView);
        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Create a custom push notification with
     * with half width image.
     *
     * @param builder NotificationCompat.Builder
     * @param image   Bitmap
     */
    protected void customHalfWidth(final NotificationCompat.Builder builder, final String color, final Bitmap image) {
        try {
            // Same header as customBasic, with the pushed image beside the text instead of the
            // large icon.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_half_width);
            if (smallIcon != null) {
                contentView.setImageViewBitmap(R.id.small_icon, smallIcon);
            }
            contentView.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            contentView.setTextColor(R.id.app_name, Color.parseColor(color));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                contentView.setBoolean(R.id.time, "setShowRelativeTime", true);
                contentView.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat sdf = new SimpleDateFormat("HH:mm");
                String hour = sdf.format(new Date());
                contentView.setTextViewText(R.id.sendMoment, hour);
            }

            Bitmap bitmapRotate = ImageUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), color);
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            bitmapRotate = Bitmap.createBitmap(bitmapRotate, 0, 0, bitmapRotate.getWidth(), bitmapRotate.getHeight(), matrix, true);
            if (bitmapRotate != null) {
                contentView.setImageViewBitmap(R.id.arrow, bitmapRotate);
            }

            contentView.setTextViewText(R.id.title, push.getTitle());
            contentView.setTextViewText(R.id.body, push.getBody());
            if (image != null) {
                contentView.setImageViewBitmap(R.id.image, image);
            }
            builder.setCustomContentView(contentView);
            builder.setCustomHeadsUpContentView(contentView);
        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
    }


    /**
     * Create a custom push notification with
     * with full width image.
     *
     * @param builder NotificationCompat.Builder
     * @param image   Bitmap
     */
    protected void customFullWidth(final NotificationCompat.Builder builder, final Bitmap image) {
        try {
            // Shows only the image: no header, title or body.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_full_width);
            if (image != null) {
                contentView.setImageViewBitmap(R.id.image, image);
            }
            builder.setCustomContentView(contentView);
            builder.setCustomHeadsUpContentView(contentView);
        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Generate composition image to the notification.
     *
     * @param builder NotificationCompat.Builder
     * @param image   Bitmap
     * @param color   String
     */
    protected void setImageComposition(final NotificationCompat.Builder builder, final Bitmap image, final String color) {
        try {
            // The expanded layout: the header, the text, the large icon, the full image and up to
            // two in-layout buttons.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_big_content);
            if (smallIcon != null) {
                contentView.setImageViewBitmap(R.id.small_icon, smallIcon);
            }
            contentView.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            contentView.setTextColor(R.id.app_name, Color.parseColor(color));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                contentView.setBoolean(R.id.time, "setShowRelativeTime", true);
                contentView.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat sdf = new SimpleDateFormat("HH:mm");
                String hour = sdf.format(new Date());
                contentView.setTextViewText(R.id.sendMoment, hour);
            }

            Bitmap bitmapRotate = ImageUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), color);
            if (bitmapRotate != null) {
                contentView.setImageViewBitmap(R.id.arrow, bitmapRotate);
            }

            contentView.setTextViewText(R.id.title, push.getTitle());
            contentView.setTextViewText(R.id.body, push.getBody());
            if (largeIcon != null) {
                contentView.setImageViewBitmap(R.id.large_icon, largeIcon);
                contentView.setViewVisibility(R.id.icon_content, View.VISIBLE);
            }
            contentView.setImageViewBitmap(R.id.image, image);

            // Only the expanded view is set here; the empty BigPictureStyle replaces the style
            // that showNotification set earlier.
            builder.setCustomBigContentView(contentView);
            builder.setStyle(new NotificationCompat.BigPictureStyle());

            if (push.getButtons() != null) {
                if (push.getButtons().length > 0) {
                    PushButton[] buttons = push.getButtons();
                    // The buttons are drawn inside the layout using the same ids, 1 and 2, as the
                    // builder actions, so clicks are reported the same way.
                    contentView.setViewVisibility(R.id.buttons_content, View.VISIBLE);
                    contentView.setViewVisibility(R.id.button1, View.VISIBLE);
                    contentView.setTextViewText(R.id.text_button1, buttons[0].getLabel());
                    contentView.setTextColor(R.id.text_button1, Color.parseColor(color));
                    contentView.setOnClickPendingIntent(R.id.button1, getIntent(buttons[0].getAction(), 1));

                    if (buttons.length > 1) {
                        contentView.setViewVisibility(R.id.button2, View.VISIBLE);
                        contentView.setTextViewText(R.id.text_button2, buttons[1].getLabel());
                        contentView.setTextColor(R.id.text_button2, Color.parseColor(color));
                        contentView.setOnClickPendingIntent(R.id.button2, getIntent(buttons[1].getAction(), 2));
                    }
                }
            }

        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Update the image from the notification.
     *
     * @param builder NotificationCompat.Builder
     * @param image   Bitmap
     */
    @SuppressLint("RestrictedApi")
    protected void updateImage(final NotificationCompat.Builder builder, final Bitmap image) {
        try {
            // A new style is built for each frame, so bigPicture shows the current frame.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(largeIcon));
            // getBigContentView returns the custom expanded view, if setImageComposition set one;
            // the frame is then placed in that view as well.
            RemoteViews contentView = builder.getBigContentView();
            if (contentView != null) {
                contentView.setImageViewBitmap(R.id.image, image);
            }
        } catch (Exception ex) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Start thread to generate gif in the notification.
     *
     * @param notificationManager NotificationManager
     * @param builder             NotificationCompat.Builder
     * @param gif                 Bitmap[]
     */

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void startGif(final NotificationManager notificationManager, final NotificationCompat.Builder builder, final Bitmap[] gif) {
        // Runs off the calling thread so showNotification can return while frames keep changing.
        new Thread(new Runnable(){

            @Override
            public void run(){
                try {
                    int i = 0;
                    final int max = gif.length;

                    //Disable alert for auto update
                    builder.setSound(null);
                    // Sound, vibration and lights are cleared, and only-alert-once is set, so each
                    // repost updates the notification without alerting again.
                    builder.setVibrate(new long[]{});
                    builder.setLights(0, 0, 0);
                    builder.setOnlyAlertOnce(true);
                    // Check notification within the system tray
                    StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
                    // Loops while the first active notification has this push's id. Example: with
                    // 3 frames, the index runs 0, 1, 2, 0 and so on, one frame every two seconds.
                    while (barNotifications.length > 0 && barNotifications[0].getId() == push.getId()) {
                        updateImage(builder, gif[i]);
                        notificationManager.notify(push.getId(), builder.build());
                        i++;
                        // Wraps back to the first frame after the last.
                        i = i >= max ? 0 : i;

                        try {
                            // Each frame stays for 2000 ms; an interruption is only logged and the
                            // loop goes on.
                            Thread.sleep(2000L);
                        } catch (InterruptedException ex) {
                            log.d("Gif -> sleep failure").writeLog();
                        }

                        // Update barNotifications
                        barNotifications = notificationManager.getActiveNotifications();
                    }
                } catch (Exception ex) {
                    // Any failure ends the animation; the last frame posted stays on screen.
                    log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_RECEPTION_ERROR.getErrorId(), ex.getLocalizedMessage())).writeLog();
                }
            }
        }).start();
    }

}
