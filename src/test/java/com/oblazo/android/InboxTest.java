package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.inbox.Inbox;
import com.oblazo.android.inbox.Utils.InboxAuthListener;
import com.oblazo.android.inbox.callbacks.InboxBaseCallback;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.callbacks.InboxCountersCallback;
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback;
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback;
import com.oblazo.android.inbox.models.InboxCounters;
import com.oblazo.android.inbox.models.InboxNotification;
import com.oblazo.android.inbox.models.InboxStatus;
import com.oblazo.android.models.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.BackendServer;

/** The inbox of a logged-in user against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers the device and logs the user in, as an app does before using the inbox. */
    private void logIn(Context context, String appKey, String user) throws Exception {
        Host.register(context, server, appKey);
        logIn(context, user);
    }

    /**
     * This logs in an already registered device without registering it again.
     */
    private static void logIn(Context context, String user) throws Exception {
        CompletableFuture<Device> loggedIn = new CompletableFuture<>();
        Oblazo.logIn(context, user, new DeviceCallback(context) {
            @Override
            public void onSuccess(Device device) {
                loggedIn.complete(device);
            }

            @Override
            public void onFail(Error error) {
                loggedIn.completeExceptionally(new AssertionError(error.getErrorMessage()));
            }
        });
        Host.await(loggedIn);
    }

    private static class InboxResult extends InboxCallback {
        /**
         * An Object holds either the Inbox or the Error. A cast to the other type fails the test
         * with a ClassCastException.
         */
        final CompletableFuture<Object> result = new CompletableFuture<>();

        InboxResult(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Inbox inbox) {
            result.complete(inbox);
        }

        @Override
        public void onError(Error error) {
            // An error completes normally rather than exceptionally, so tests can assert on its
            // message.
            result.complete(error);
        }
    }

    private Object getInbox(Context context, Integer pageSize, InboxStatus... statuses) throws Exception {
        InboxResult callback = new InboxResult(context);
        Inbox.Companion.getInbox(context, 0, pageSize, "2026-05-01T00:00:00Z", "2026-06-30T00:00:00Z",
                statuses.length == 0 ? null : statuses, callback);
        return Host.await(callback.result);
    }

    private static class NextPage extends InboxNextPageCallback {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        NextPage(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Inbox inbox, ArrayList<InboxNotification> newNotifications) {
            result.complete(newNotifications);
        }

        @Override
        public void onFail(Error error) {
            result.complete(error);
        }
    }

    private static class NotificationResult extends InboxNotificationsCallback {
        final CompletableFuture<InboxNotification> result = new CompletableFuture<>();

        NotificationResult(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(InboxNotification inboxNotification) {
            result.complete(inboxNotification);
        }

        @Override
        public void onError(Error error) {
            result.completeExceptionally(new AssertionError(error.getErrorMessage()));
        }
    }

    @Test
    public void getInboxBringsTheUsersMessagesReadBeforeTheLastAccess() throws Exception {
        logIn(activity, "app-basic", "alice");
        InboxResult callback = new InboxResult(activity);
        // This two-argument form omits the page, size, dates and statuses.
        Inbox.Companion.getInbox(activity, callback);
        Inbox inbox = (Inbox) Host.await(callback.result);
        assertEquals(3, inbox.getCount());
        assertEquals("2026-06-01T12:00:00Z", inbox.getLastAccess());
        ArrayList<InboxNotification> notifications = inbox.getNotifications();
        assertEquals(101, notifications.get(0).getSendingId());
        assertEquals("Welcome", notifications.get(0).getMessage().getTitle());
        assertTrue(notifications.get(1).getRead());
        assertFalse(notifications.get(2).getRead());
    }

    @Test
    public void getInboxFiltersAndGetNextPageAppendsUntilTheLastPage() throws Exception {
        logIn(activity, "app-basic", "alice");
        // With page size 1 and the SENT filter, the count is 2 but only one notification arrives
        // per page.
        Inbox inbox = (Inbox) getInbox(activity, 1, InboxStatus.SENT);
        assertEquals(2, inbox.getCount());
        assertEquals(102, inbox.getNotifications().get(0).getSendingId());

        NextPage next = new NextPage(activity);
        inbox.getNextPage(activity, next);
        @SuppressWarnings("unchecked")
        ArrayList<InboxNotification> added = (ArrayList<InboxNotification>) Host.await(next.result);
        assertEquals(103, added.get(0).getSendingId());
        // The appended page joins the first, giving 2 notifications. Page 1 is the second page,
        // counted from zero.
        assertEquals(2, inbox.getNotifications().size());
        assertEquals(1, inbox.getPage());

        NextPage past = new NextPage(activity);
        inbox.getNextPage(activity, past);
        // A third page would go past the count of 2, so it fails instead of returning an empty
        // list.
        assertEquals("There are no more messages on Inbox", ((Error) Host.await(past.result)).getErrorMessage());

        // A getInbox without filters clears them, so its next page is the second of all messages.
        InboxResult all = new InboxResult(activity);
        // Nulls for both dates and statuses mean no filter, which replaces the SENT filter set
        // above.
        Inbox.Companion.getInbox(activity, 0, 1, null, null, null, all);
        NextPage second = new NextPage(activity);
        ((Inbox) Host.await(all.result)).getNextPage(activity, second);
        @SuppressWarnings("unchecked")
        ArrayList<InboxNotification> secondOfAll = (ArrayList<InboxNotification>) Host.await(second.result);
        assertEquals(102, secondOfAll.get(0).getSendingId());
    }

    @Test
    public void getInboxFailsWhenEmptyOrWithoutExternalId() throws Exception {
        Host.register(activity, server, "app-basic");
        // Before logIn the device has no external id, so the inbox refuses.
        assertEquals("External Id not registered", ((Error) getInbox(activity, null)).getErrorMessage());
        logIn(activity, "alice");
        // Nothing is deleted yet, so an inbox filtered to DELETED is empty and reported as an
        // error.
        assertEquals("There are no messages on Inbox", ((Error) getInbox(activity, null, InboxStatus.DELETED)).getErrorMessage());
    }

    @Test
    public void getMessagesCountBringsTheServersCounters() throws Exception {
        logIn(activity, "app-basic", "alice");
        CompletableFuture<InboxCounters> counted = new CompletableFuture<>();
        Inbox.Companion.getMessagesCount(activity, new InboxCountersCallback(activity) {
            @Override
            public void onSuccess(InboxCounters inboxCounters) {
                counted.complete(inboxCounters);
            }

            @Override
            public void onError(Error error) {
                counted.completeExceptionally(new AssertionError(error.getErrorMessage()));
            }
        });
        InboxCounters counters = Host.await(counted);
        assertEquals(1, counters.getClick());
        assertEquals(2, counters.getSent());
        assertEquals(0, counters.getDeleted());
        // getCount gives an Integer, so the expected value is boxed too. This selects the Object
        // overload of assertEquals.
        assertEquals(Integer.valueOf(1), counters.getUnread().getCount());
    }

    @Test
    public void oneMessageIsReadAndItsStatusChanged() throws Exception {
        logIn(activity, "app-basic", "alice");
        Inbox inbox = (Inbox) getInbox(activity, null);

        NotificationResult info = new NotificationResult(activity);
        inbox.getInfoFromNotification(activity, 103, info);
        assertEquals("June sale", Host.await(info.result).getMessage().getTitle());

        NotificationResult modified = new NotificationResult(activity);
        inbox.modifyStatusFromNotification(activity, 103, InboxStatus.CLICK, modified);
        assertEquals("click", Host.await(modified.result).getStatus());
        // Of the 2 SENT messages only one is left after 103 becomes CLICK.
        assertEquals(1, ((Inbox) getInbox(activity, null, InboxStatus.SENT)).getCount());
    }

    @Test
    public void massiveEditChangesTheStatusOfSeveralMessages() throws Exception {
        logIn(activity, "app-basic", "alice");
        Inbox inbox = (Inbox) getInbox(activity, null);
        CompletableFuture<Boolean> edited = new CompletableFuture<>();
        inbox.massiveEditNotifications(activity, new ArrayList<>(Arrays.asList(102, 103)), InboxStatus.DELETED,
                new InboxBaseCallback(activity) {
                    @Override
                    public void onSuccess() {
                        edited.complete(true);
                    }

                    @Override
                    public void onFail(Error error) {
                        edited.completeExceptionally(new AssertionError(error.getErrorMessage()));
                    }
                });
        assertTrue(Host.await(edited));
        // Both edited messages, 102 and 103, now count as DELETED.
        assertEquals(2, ((Inbox) getInbox(activity, null, InboxStatus.DELETED)).getCount());
    }

    /** An app's Activity that gives the webhook authentication. */
    public static class AuthActivity extends Activity implements InboxAuthListener {
        @Override
        public JSONObject getAuthConfig() {
            try {
                return new JSONObject().put("user", "demo").put("password", "secret");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void webhookModeObtainsATokenAfterThe401AndRetries() throws Exception {
        AuthActivity authActivity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The app-webhook key turns on webhook mode, in which the first inbox call answers 401 and
        // a token is then obtained.
        logIn(authActivity, "app-webhook", "alice");
        Inbox inbox = (Inbox) getInbox(authActivity, null);
        assertEquals(301, inbox.getNotifications().get(0).getSendingId());
    }

    @Test
    public void webhookModeWithoutAnAuthListenerFails() throws Exception {
        logIn(activity, "app-webhook", "alice");
        Error error = (Error) getInbox(activity, null);
        // endsWith pins only the end of the message, leaving its leading part free.
        assertTrue(error.getErrorMessage(), error.getErrorMessage().endsWith("must implement InboxAuthListener"));
    }
}
