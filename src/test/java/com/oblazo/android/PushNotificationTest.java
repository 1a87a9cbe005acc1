package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.models.PushNotification;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushWithImageUnderTheCustomBasicLayoutPostsOneNotificationWithItsTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The configuration is stored in the application before the push is built, so the custom
        // basic layout is picked up.
        new Configuration.Builder("key", "sender").setLayoutBasic(LayoutBasic.custom).build().updateConfiguration(app);
        File image = new File(app.getCacheDir(), "image.png");
        // The image comes from the test classpath. A missing resource gives a null stream, and
        // Files.copy then throws.
        try (InputStream in = getClass().getResourceAsStream("/image.png")) {
            Files.copy(in, image.toPath());
        }
        JSONObject json = new JSONObject()
                .put("appKey", "key").put("id", 7).put("title", "Sale").put("body", "Today only")
                .put("image", image.toURI().toString());

        new PushNotification(new Push(app, json)).showNotification(app);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The notification id is the push's "id" of 7.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The custom basic layout sets both the collapsed view and the expanded view.
        assertEquals(R.layout.notification_custom_base, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_custom_big_content, notification.bigContentView.getLayoutId());
    }
}
