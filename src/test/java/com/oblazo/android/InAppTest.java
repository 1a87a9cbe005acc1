package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.services.StatisticInAppService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import host.BackendServer;

/** In-app messages in WebViews and in a pop-up, and their click statistic. */
@RunWith(RobolectricTestRunner.class)
public class InAppTest {

    private BackendServer server;
    private Application app;
    private Activity activity;
    private FrameLayout content;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
        // The device is registered before any campaign, so the start's requests are finished and
        // server.events("inApp") holds only this test's clicks.
        Host.register(activity, server, "app-basic");
        // Without a browser, the https VIEW intent of a click would resolve to no activity.
        Host.installBrowser(app);
    }

    private WebView webView() {
        WebView webView = new WebView(activity);
        // The fixed size gives the WebView an area that a touch at (10, 10) falls inside.
        content.addView(webView, new FrameLayout.LayoutParams(320, 100));
        return webView;
    }

    /** Records every answer of a ShowInAppCallback. */
    private static class Shown extends ShowInAppCallback {
        /**
         * Callbacks may arrive on threads other than the one polling these lists.
         */
        final List<String> loaded = new CopyOnWriteArrayList<>();
        final CompletableFuture<String> failed = new CompletableFuture<>();
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onLoad(String code, WebView webView) {
            loaded.add(code);
        }

        @Override
        public void onFail(String code, WebView webView, String message) {
            failed.complete(code + ": " + message);
        }

        @Override
        public void didClicked() {
            events.add("clicked");
        }

        @Override
        public void didClosed() {
            events.add("closed");
        }

        @Override
        public void didDismissed() {
            events.add("dismissed");
        }
    }

    private static void touch(android.view.View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and place make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the service that the last click started, as Android would. */
    private void runStartedStatisticService() {
        // Robolectric does not run started services by itself. This takes the service intent the
        // click started, consuming it, and runs that service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StatisticInAppService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(StatisticInAppService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void showInAppLoadsTheCampaignAndATouchSendsTheClickAndOpensTheAction() throws Exception {
        WebView webView = webView();
        Shown shown = new Shown();
        Oblazo.showInApp(activity, "banner", webView, shown);
        Host.idleUntil(() -> (server.base() + "/content/banner.html").equals(shadowOf(webView).getLastLoadedUrl())
                && !shown.loaded.isEmpty());
        assertEquals(List.of("banner"), shown.loaded);

        touch(webView, 10, 10);
        assertEquals("https://company.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
        runStartedStatisticService();
        Host.eventually(() -> !server.events("inApp").isEmpty());
        JSONObject event = server.events("inApp").get(0);
        assertEquals(11, event.getInt("inAppId"));
        assertEquals(3, event.getInt("lastVersionId"));
        assertEquals("click", event.getString("eventType"));
        assertEquals("content", event.getString("clickedButton"));
        // getNextStartedActivity above consumed the first start. This wait therefore sees only the
        // start that follows the statistic service, so the action is opened twice.
        Host.eventually(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://company.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void showInAppOfAnUnknownCodeFails() throws Exception {
        Shown shown = new Shown();
        Oblazo.showInApp(activity, "nothing", webView(), shown);
        assertEquals("nothing: Campaign doesn't exist with the code", Host.await(shown.failed));
    }

    @Test
    public void showMultipleInAppLoadsEachCodeInTurnAndNothingForUnequalLists() throws Exception {
        WebView first = webView();
        WebView second = webView();
        Shown shown = new Shown();
        Oblazo.showMultipleInApp(activity, new ArrayList<>(Arrays.asList("banner", "welcome")),
                new ArrayList<>(Arrays.asList(first, second)), shown);
        // The order is only compared once both codes have loaded.
        Host.eventually(() -> shown.loaded.size() == 2);
        assertEquals(List.of("banner", "welcome"), shown.loaded);
        // The URL is loaded on the main thread, so the looper is idled until it appears.
        Host.idleUntil(() -> shadowOf(second).getLastLoadedUrl() != null);
        assertEquals(server.base() + "/content/popup.html", shadowOf(second).getLastLoadedUrl());

        ArrayList<String> codes = new ArrayList<>(Arrays.asList("banner", "welcome"));
        Shown unequal = new Shown();
        Oblazo.showMultipleInApp(activity, codes, new ArrayList<>(List.of(webView())), unequal);
        // No callback is expected for unequal lists, so there is nothing to await. The pause gives
        // a background call time to show up before the checks.
        Thread.sleep(300);
        // The caller's code list must come back unchanged.
        assertEquals(2, codes.size());
        assertTrue(unequal.loaded.isEmpty());
    }

    private PopupWindow showPopUp(String code, Shown shown) throws Exception {
        Oblazo.showPopUp(content, activity, code, shown);
        return shownPopUp();
    }

    /** Waits until the pop-up is showing with its content loaded. */
    private PopupWindow shownPopUp() throws Exception {
        Host.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        WebView web = popup.getContentView().findViewById(R.id.inAppPopUp);
        // The WebView's content loads after the pop-up shows, so it gets its own wait.
        Host.idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        return popup;
    }

    @Test
    public void popUpShowsTheCampaignHtmlScaledAndCloses() throws Exception {
        Shown shown = new Shown();
        PopupWindow popup = showPopUp("welcome", shown);
        assertEquals(List.of("welcome"), shown.loaded);
        ShadowWebView.LoadData data = shadowOf((WebView) popup.getContentView().findViewById(R.id.inAppPopUp)).getLastLoadData();
        assertEquals("base64", data.encoding);
        // The content arrives base64-encoded, so it is decoded before its HTML is searched.
        String html = new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("width:100%;height:100%;background:#43a047;color:#ffffff"));
        assertFalse(html.contains("<!DOCTYPE html>"));
        // A 10% tolerance, e.g. a width of 270 to 330 passes.
        assertEquals(300, popup.getWidth(), 300 * 0.1);
        assertEquals(400, popup.getHeight(), 400 * 0.1);

        popup.getContentView().findViewById(R.id.imageView).performClick();
        assertEquals(List.of("closed"), shown.events);
        assertFalse(popup.isShowing());
    }

    @Test
    public void popUpIsDismissedByATouchOutside() throws Exception {
        Shown shown = new Shown();
        PopupWindow popup = showPopUp("welcome", shown);
        // Negative coordinates lie outside the pop-up's content. A touch there is what dismisses
        // it.
        touch(popup.getContentView().getRootView(), -10, -10);
        assertEquals("dismissed", shown.events.get(0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void popUpClickSendsTheStatisticAndOpensItsOwnActionWhileAnotherCampaignIsShown() throws Exception {
        Shown shown = new Shown();
        Shown other = new Shown();
        WebView banner = webView();
        // The looper is emptied first, so a busy looper below can only mean the pop-up's drawing
        // is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Oblazo.showPopUp(content, activity, "welcome", shown);
        // The pop-up's campaign is parsed and its drawing waits on the main thread, while the
        // banner's campaign is parsed.
        Host.eventually(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        Oblazo.showInApp(activity, "banner", banner, other);
        Host.eventually(() -> !other.loaded.isEmpty());
        PopupWindow popup = shownPopUp();
        touch(popup.getContentView().findViewById(R.id.inAppPopUp), 10, 10);
        assertEquals(List.of("clicked"), shown.events);
        assertFalse(popup.isShowing());
        assertEquals("https://company.example/welcome", shadowOf(app).getNextStartedActivity().getDataString());
        runStartedStatisticService();
        Host.eventually(() -> !server.events("inApp").isEmpty());
        // The banner campaign was parsed while the pop-up was pending. The id 12 and the welcome
        // URL show the pop-up's click kept its own campaign rather than the banner's.
        assertEquals(12, server.events("inApp").get(0).getInt("inAppId"));
        Host.eventually(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://company.example/welcome", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void popUpWithAShowTimeIsDrawnOnceAndDismissedAfterIt() throws Exception {
        Shown shown = new Shown();
        PopupWindow popup = showPopUp("flash", shown);
        // idleFor moves the clock forward. The pop-up is still showing and loaded once at 2 s and
        // is gone at 4 s, so its show time lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(popup.isShowing());
        assertEquals(List.of("flash"), shown.loaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(popup.isShowing());
    }

    @Test
    public void campaignWithoutSchemaOrPropertiesStillTurnsIntoJson() throws Exception {
        JSONObject json = new InApp(new JSONObject().put("inAppId", 11)).toJson();
        assertEquals(11, json.getInt("inAppId"));
        assertFalse(json.has("schema"));
    }
}
