/*
 * Exercises the SDK's in-app web page without a browser. Robolectric's ShadowWebView exposes the
 * chrome client, the web view client and the registered JavaScript interfaces, and the tests call
 * them as the loaded page would. openH5 reaches the page the way the SDK does, through
 * DeepLinkUtil.goByUrl, then builds the activity from the intent that call started. Outcomes are
 * read from views, started intents and GameAnalytics events; tracked scans those events newest
 * first. The policy page and the page without a URL are built directly.
 */
package com.transsion.gamead.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.R;
import com.transsion.gamead.deeplink.DeepLinkUtil;
import com.transsion.gamead.policy.PolicyActivity;
import com.transsion.gamead.view.activity.H5Activity;
import com.transsion.gamead.view.webview.H5Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Job 20: the H5 page (opened by DeepLinkUtil, driven as its web page would), its JS bridges, the policy page. */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    /**
     * The URL passed to goByUrl; the loaded URL, the tracked value and the shared text are all
     * compared with it, and onPageStarted with it counts as the page's own origin.
     */
    private static final String URL = "https://h5.example/a";

    /** The last event tracked for target/action, or null. */
    private static Bundle tracked(String target, String action) {
        List<Bundle> events = GameAnalytics.getTrackedEvents();
        // Scanning from the end makes the newest match win when a target/action pair is tracked
        // repeatedly; null means none, which assertNotNull relies on.
        for (int i = events.size() - 1; i >= 0; i--) {
            Bundle e = events.get(i);
            if (target.equals(e.getString("target")) && action.equals(e.getString("action"))) {
                return e;
            }
        }
        return null;
    }

    private static ActivityController<H5Activity> openH5(Application app) {
        // goByUrl returns true and queues a start on the application; for this https URL the
        // component must be H5Activity.
        assertTrue(DeepLinkUtil.goByUrl(URL, app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with that intent, so the page loads key.url at once.
        return Robolectric.buildActivity(H5Activity.class, intent).setup();
    }

    @Test
    public void h5PageFollowsItsWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<H5Activity> controller = openH5(app);
        H5Activity page = controller.get();
        WebView wv = page.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(wv);
        // loading_begin carries the loaded URL as its value; show is tracked with result "1".
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals(URL, tracked("H5Activity", "loading_begin").getString("value"));
        assertEquals("1", tracked("H5Activity", "show").getString("result"));

        // The track has a width only because setup laid the views out; a zero width would make the
        // margin check meaningless.
        int barWidth = page.findViewById(R.id.iv_loading_progress).getWidth();
        assertTrue(barWidth > 0);
        // Progress 50 sets the bar's start margin to half the track width, so a 400 px track gives
        // a margin of 200, matching the integer division asserted.
        web.getWebChromeClient().onProgressChanged(wv, 50);
        ViewGroup.MarginLayoutParams bar =
                (ViewGroup.MarginLayoutParams) page.findViewById(R.id.v_loading).getLayoutParams();
        assertEquals(barWidth / 2, bar.getMarginStart());
        web.getWebChromeClient().onReceivedTitle(wv, "Page");
        assertEquals("Page", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // At 100 the whole loading block is hidden and loading_end is tracked.
        web.getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.GONE, page.findViewById(R.id.cl_loading_root).getVisibility());
        assertNotNull(tracked("H5Activity", "loading_end"));

        // Share starts a chooser whose EXTRA_INTENT holds the send intent: text is the title, a
        // newline and the URL; the subject is the title from onReceivedTitle.
        page.findViewById(R.id.ic_share).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Page\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Page", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(tracked("H5Activity_Shared", "click"));

        // A new intent with another key.url reloads the same WebView instead of opening another
        // page.
        controller.newIntent(new Intent(app, H5Activity.class).putExtra("key.url", "https://h5.example/b"));
        assertEquals("https://h5.example/b", web.getLastLoadedUrl());

        // Two history entries let the back icon call goBack once without finishing; the system
        // back then finishes the activity.
        web.pushEntryToHistory(URL);
        web.pushEntryToHistory("https://h5.example/b");
        page.findViewById(R.id.ic_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void policyPageShowsWithUpButton() {
        // The policy page shows home-as-up and its title, tracks privacy/read, and finishes on the
        // home menu item.
        Activity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        ActionBar bar = policy.getActionBar();
        assertNotNull(bar);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("User Privacy Policy", policy.getTitle().toString());
        assertNotNull(tracked("privacy", "read"));
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void bridgeCalls() {
        Application app = RuntimeEnvironment.getApplication();
        H5Activity page = openH5(app).get();
        ShadowLooper.idleMainLooper();
        WebView wv = page.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(wv);
        // Marks the page's origin as the one opened, so the bridges below answer; a later
        // onPageStarted on another origin makes them refuse.
        web.getWebViewClient().onPageStarted(wv, URL, null);
        // The bridges are fetched by the names the activity registered them under.
        H5Bridge.CommonBridge common = (H5Bridge.CommonBridge) web.getJavascriptInterface("commonBridge");
        H5Bridge.H5ActivityBridge activities = (H5Bridge.H5ActivityBridge) web.getJavascriptInterface("activityBridge");

        assertEquals("{\"app_key\":\"gad_test_appkey\"}", common.obtainHttpHeader());
        assertNotNull(common.obtainGAID());
        // A non-http link is handed to the system as ACTION_VIEW with the link as its data.
        assertTrue(common.goByUrl("market://details?id=com.other.app"));
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("market://details?id=com.other.app", system.getDataString());

        // trace: a JSON map tracked with "" for what it lacks; anything else tracks nothing
        common.trace("{\"target\":\"game\",\"action\":\"open\",\"result\":\"ok\"}");
        Bundle trace = tracked("game", "open");
        assertEquals("ok", trace.getString("result"));
        assertEquals("", trace.getString("value"));
        int count = GameAnalytics.getTrackedEvents().size();
        // Text that isn't JSON tracks nothing, so the event count stays the same.
        common.trace("not json");
        assertEquals(count, GameAnalytics.getTrackedEvents().size());

        View titleBar = page.findViewById(R.id.rl_title);
        View share = page.findViewById(R.id.ic_share);
        // SHOW_NO_SHARED keeps the bar and hides share while keeping its space (INVISIBLE);
        // NO_SHOW removes the bar (GONE); SHOW_ALL shows both again.
        common.titleStyle(H5Bridge.CommonBridge.UIListener.TITLE_SHOW_NO_SHARED);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(View.INVISIBLE, share.getVisibility());
        common.titleStyle(H5Bridge.CommonBridge.UIListener.TITLE_NO_SHOW);
        assertEquals(View.GONE, titleBar.getVisibility());
        common.titleStyle(H5Bridge.CommonBridge.UIListener.TITLE_SHOW_ALL);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());

        // ActivityPolicy: a link opened in the other app, a launcher that app lacks, a start never made
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // A start returns 1 and adds FLAG_ACTIVITY_NEW_TASK to the given flags.
        // obtainActivityResult reports the result for a package and flags: 1 after that start, 0
        // after a start with an empty link, -1 for a package never started.
        assertEquals(1, activities.startActivity("com.other.app", flag, "https://other.example/x"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.other.app", started.getPackage());
        assertEquals(flag | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals(1, activities.obtainActivityResult("com.other.app", flag));
        activities.startActivity("com.other.app", 0, "");
        assertEquals(0, activities.obtainActivityResult("com.other.app", 0));
        assertEquals(-1, activities.obtainActivityResult("com.never.started", 0));

        // a page on another origin (navigated to, or opened as a new window) may not use them
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, wv.new WebViewTransport());
        web.getWebChromeClient().onCreateWindow(wv, false, true, window);
        WebView popup = ((WebView.WebViewTransport) window.obj).getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://ads.example/x");
        assertEquals("https://ads.example/x", web.getLastLoadedUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());
        // Once the page's origin differs, the header is empty, goByUrl answers false,
        // startActivity answers 0 and nothing is started.
        web.getWebViewClient().onPageStarted(wv, "https://ads.example/x", null);
        assertEquals("", common.obtainHttpHeader());
        assertFalse(common.goByUrl("market://details?id=com.other.app"));
        assertEquals(0, activities.startActivity("com.other.app", flag, "https://other.example/x"));
        assertNull(shadowOf(app).getNextStartedActivity());

        common.finish();
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5PageWithoutUrlFinishes() {
        // Without key.url in its intent the page finishes during setup.
        assertTrue(Robolectric.buildActivity(H5Activity.class).setup().get().isFinishing());
    }
}
