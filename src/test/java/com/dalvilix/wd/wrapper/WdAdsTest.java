/*
 * Exercises each ad format a game gets from WdSDKWrapper (banner, interstitial, reward video,
 * native banner, native interstitial and native patch) against a local SdkServer started once per
 * class. Each test waits for AdInitializer, builds MainActivity, and records listener callbacks as
 * strings in events through Recorder, whose tag prefixes entries so that several ads can share one
 * log. Time moves only through idle, so refresh intervals, show delays and retry timers are
 * stepped in exact milliseconds. showRules swaps an ad's mAdBean to check the per-openId rules
 * applied before showing.
 */
package com.dalvilix.wd.wrapper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.wd.listener.WBannerListener;
import com.dalvilix.wd.listener.WInterstitialListener;
import com.dalvilix.wd.listener.WRewardVideoListener;
import com.dalvilix.wd.manual.BannerAd;
import com.dalvilix.wd.manual.NativeBannerManager;
import com.dalvilix.wd.manual.NativeInterstitial;
import com.dalvilix.wd.manual.NativePatchManager;
import com.dalvilix.wd.manual.WdSDKWrapper;
import com.google.android.gms.ads.AdView;
import com.seldetor.tileconnectpuzzle.MainActivity;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.impl.admob.AdmobInterstitialAd;
import com.transsion.gamead.impl.admob.AdmobNativeAd;
import com.transsion.gamead.impl.admob.AdmobRewardedAd;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/** Jobs 4, 6-10 and 17: a game's ads through WdSDKWrapper, from its main activity, on the AdMob stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WdAdsTest {

    private static SdkServer server;
    /**
     * Callbacks from every Recorder, in order; each test gets a fresh list, since JUnit makes a
     * new instance per method.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * An untagged recorder, so its entries read like "show:2" with no prefix.
     */
    private final Recorder listener = new Recorder("");
    private final WdSDKWrapper sdk = WdSDKWrapper.getInstance();
    private ActivityController<MainActivity> game;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() throws InterruptedException {
        // Alternates idling the main looper with 50 ms sleeps, up to 100 rounds (about 5 s), then
        // fails if init still hasn't finished.
        for (int i = 0; i < 100 && !AdInitializer.isInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(AdInitializer.isInitialized());
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
    }

    @Test
    public void bannerShowsAtItsMetaDataPlaceAndCloses() {
        // The last number, 1, is the param that every callback echoes, as in "click:1".
        BannerWrapper banner = sdk.getBannerWrapper(activity, "Banner", "banner", 0, 1, listener);
        assertTrue(banner.showAd());
        idle(0);
        // bannerView is the holder attached to the content frame; its first child is the AdView.
        View view = ((BannerAd) banner).bannerView;
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // 320 dp converted to pixels at the activity's density.
        assertEquals(DensityUtils.dp2px(activity, 320), params.width);
        View adView = ((ViewGroup) view).getChildAt(0);
        assertTrue(adView instanceof AdView);
        adView.performClick();
        // closeBanner hides the holder (GONE) and reports close after the click reported click:1.
        banner.closeBanner();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(asList("click:1", "close:1"), events);
    }

    @Test
    public void interstitialShowsAndCloses() {
        InterstitialWrapper ad = sdk.getInterstitialWrapper(activity, "Interstitial", "interstitial", 0, 2, listener);
        // Idling lets the interstitial load before showAd is called.
        idle(0);
        assertTrue(ad.showAd());
        idle(0);
        assertEquals(asList("show:2", "close:2"), events);
    }

    @Test
    public void rewardVideoRewardsThePlayer() {
        RewardVideoWrapper ad = sdk.getRewardVideoWrapper(activity, "RewardVideo", "reward_video", 0, 3, listener);
        idle(0);
        assertTrue(ad.showAd());
        idle(0);
        // Reward order: show, then complete for the earned reward, then close.
        assertEquals(asList("show:3", "complete:3", "close:3"), events);
    }

    /** A game may show the reward ad as soon as it has loaded; once shown the ad is used up. */
    @Test
    public void rewardShownOnLoadIsUsedUp() {
        // Uses AdmobRewardedAd directly, without the wrapper, so that show can be called from
        // inside onAdLoaded.
        final AdmobRewardedAd reward = new AdmobRewardedAd();
        final GameAdRewardShowListener shows = new GameAdRewardShowListener() {
            public void onShow() { events.add("show"); }
            public void onAdImpression() { }
            public void onClick() { }
            public void onShowFailed(int errorCode, String message) { events.add("failed"); }
            public void onClose() { events.add("close"); }
            public void onUserEarnedReward(GameRewardItem item) { }
        };
        try {
            reward.load(activity, new GameAdLoadListener() {
                public void onAdLoaded() { reward.show(activity, shows); }
                public void onAdFailedToLoad(int code, String message) { }
            });
            // Steps main-looper tasks one at a time, at most ten, stopping as soon as close has
            // arrived.
            for (int i = 0; i < 10 && !events.contains("close"); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(asList("show", "close"), events);
            // Once shown, the loaded ad is not ready again.
            assertFalse(reward.isReady());
        } finally {
            // Released in finally so a failed assertion doesn't leave the ad loaded for later
            // tests.
            reward.release();
        }
    }

    @Test
    public void nativeBannerShowsBoundAdAndClosesByItsCloseImage() {
        // Casts to the concrete manager to reach adNativeView and container.
        NativeBannerManager ad = (NativeBannerManager) sdk.getNativeBannerWrapper(activity, "NativeBanner", "native_banner", 0, 1, listener);
        idle(0);
        assertTrue(ad.showAd());
        idle(0);
        assertBound(ad.adNativeView, ad.container);
        clickAd(ad.adNativeView);
        clickClose(ad.adNativeView);
        idle(31_000); // past the refresh interval: a closed banner stays closed
        assertEquals(0, ad.container.getChildCount());
        // ready comes from the load, then show, click and close in order, with no second show
        // after the 31 s.
        assertEquals(asList("ready:1", "show:1", "click:1", "close:1"), events);
    }

    @Test
    public void nativeInterstitialShowsOverMaskAndCloses() {
        NativeInterstitial ad = (NativeInterstitial) sdk.getNativeInterstitialWrapper(activity, "NativeInterstitial", "native_interstitial", 0, 5, listener);
        idle(0);
        assertTrue(ad.showAd());
        idle(0);
        assertBound(ad.nativeAdView, ad.adContainer);
        // The mask goes up with the ad and comes down with its close button.
        assertEquals(View.VISIBLE, ad.maskLayout.getVisibility());
        clickAd(ad.nativeAdView);
        clickClose(ad.nativeAdView);
        assertEquals(View.GONE, ad.maskLayout.getVisibility());
        assertEquals(asList("ready:5", "show:5", "click:5", "close:5"), events);
    }

    /** Without a native ad to show, the native interstitial's mask doesn't stay over the game. */
    @Test
    public void nativeInterstitialWithoutAdLeavesNoMask() {
        NativeInterstitial ad = (NativeInterstitial) sdk.getNativeInterstitialWrapper(activity, "NativeInterstitial", "native_interstitial", 0, 6, listener);
        idle(0);
        assertTrue(ad.showAd());
        AdHelper.closeNative(); // another native ad closed: the shared ad is used up before this one shows
        idle(0);
        assertEquals(View.GONE, ad.maskLayout.getVisibility());
        // The show fails with code -3, "not ready", and the mask is hidden again.
        assertEquals(asList("ready:6", "failed:6:-3,not ready"), events);
    }

    @Test
    public void nativePatchShowsBoundAdAndCloses() {
        NativePatchManager ad = (NativePatchManager) sdk.getNativePatchWrapper(activity, "NativePatch", "native_patch", 0, 1, listener);
        idle(0);
        assertTrue(ad.showAd());
        idle(0);
        assertBound(ad.adNativeView, ad.container);
        // The patch container is centred, unlike the banner's bottom placement.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) ad.container.getLayoutParams()).gravity);
        clickAd(ad.adNativeView);
        clickClose(ad.adNativeView);
        idle(31_000); // past the refresh interval: a closed patch stays closed
        assertEquals(0, ad.container.getChildCount());
        assertEquals(asList("ready:1", "show:1", "click:1", "close:1"), events);
    }

    @Test
    public void closingTheNativeBannerLeavesTheNativePatchShown() {
        NativeBannerManager banner = (NativeBannerManager) sdk.getNativeBannerWrapper(activity, "NativeBanner", "native_banner", 0, 1, new Recorder("banner"));
        // Separate tags keep the banner's and the patch's events apart in the shared log.
        NativePatchManager patch = (NativePatchManager) sdk.getNativePatchWrapper(activity, "NativePatch", "native_patch", 0, 8, new Recorder("patch"));
        idle(0);
        assertTrue(banner.showAd() && patch.showAd());
        idle(0);
        // Drops the ready and show entries so that only what the close produces is checked.
        events.clear();
        clickClose(banner.adNativeView);
        idle(0);
        assertEquals(0, banner.container.getChildCount());
        assertBound(patch.adNativeView, patch.container);
        // Only the banner reports close; the patch stays bound in its container.
        assertEquals(asList("banner:close:1"), events);
    }

    @Test
    public void destroyingTheGameActivityDestroysItsAds() {
        BannerAd banner = (BannerAd) sdk.getBannerWrapper(activity, "Banner", "banner", 0, 1, listener);
        BannerWrapper nativeBanner = sdk.getNativeBannerWrapper(activity, "NativeBanner", "native_banner", 0, 1, listener);
        PatchWrapper patch = sdk.getNativePatchWrapper(activity, "NativePatch", "native_patch", 0, 1, listener);
        sdk.getInterstitialWrapper(activity, "Interstitial", "interstitial", 0, 2, listener);
        sdk.getRewardVideoWrapper(activity, "RewardVideo", "reward_video", 0, 3, listener);
        idle(0);
        assertTrue(banner.showAd() && nativeBanner.showAd() && patch.showAd());
        idle(0);
        View bannerView = banner.bannerView;
        // The interstitial and reward are loaded and ready before destroy.
        assertTrue(AdHelper.isInterstitialReady() && AdHelper.isRewardReady());
        events.clear();
        assertTrue(nativeBanner.showAd() && patch.showAd()); // shown after a delay that the destroy comes within

        // Runs the activity through pause, stop and destroy as the system would.
        game.pause().stop().destroy();
        idle(60_000); // past the natives' refresh interval (30 s)
        // Destroy detaches all three views and drops the loaded interstitial and reward.
        assertEquals(null, bannerView.getParent());
        assertEquals(null, ((NativeBannerManager) nativeBanner).container.getParent());
        assertEquals(null, ((NativePatchManager) patch).container.getParent());
        assertFalse(AdHelper.isInterstitialReady() || AdHelper.isRewardReady());
        // The delayed second shows never fire and no other callback arrives.
        assertEquals(0, events.size());
    }

    /** The openId's settings each manager applies before showing: its failure codes, the daily count and the delay. */
    @Test
    public void showRules() throws Exception {
        // An openId that has no settings fails the show at once; its failure callback becomes the
        // first entry in events.
        BannerWrapper unknown = sdk.getBannerWrapper(activity, "Banner", "no_such_openid", 0, 9, listener);
        assertFalse(unknown.showAd());
        List<BaseAdWrapper<?>> ads = asList(
                sdk.getBannerWrapper(activity, "Banner", "banner", 0, 11, new Recorder("banner")),
                sdk.getInterstitialWrapper(activity, "Interstitial", "interstitial", 0, 12, new Recorder("interstitial")),
                sdk.getRewardVideoWrapper(activity, "RewardVideo", "reward_video", 0, 13, new Recorder("reward")),
                sdk.getNativeBannerWrapper(activity, "NativeBanner", "native_banner", 0, 14, new Recorder("native_banner")),
                sdk.getNativeInterstitialWrapper(activity, "NativeInterstitial", "native_interstitial", 0, 15, new Recorder("native_interstitial")),
                sdk.getNativePatchWrapper(activity, "NativePatch", "native_patch", 0, 16, new Recorder("native_patch")));
        idle(0);
        assertEquals("failed:9:9999992,'openId'数据还未请求到，'Banner广告'展示失败", events.get(0));
        // Every setting below carries a one-hour delayTime, so a show that passes the rules is
        // delayed past the loop and only its return value counts.
        String hour = ",\"delayTime\":3600000}";
        for (BaseAdWrapper<?> ad : ads) {
            String tag = ((Recorder) ad.mListener).tag;
            events.clear();
            // blankTime 60 fails with 9999992 and the blank-time message.
            assertFalse(show(ad, "{\"blankTime\":60" + hour));
            // free true fails, also with 9999992.
            assertFalse(show(ad, "{\"free\":true" + hour));
            // showLimit 1 lets the first show pass and blocks the next with 9999993, so the count
            // survives the fresh AdBean.
            assertTrue(show(ad, "{\"showLimit\":1" + hour));
            assertFalse(show(ad, "{\"showLimit\":1" + hour));
            // showLimit -1 passes even after the earlier show.
            assertTrue(show(ad, "{\"showLimit\":-1" + hour));
            // showRate 0 fails with 9999994.
            assertFalse(show(ad, "{\"showRate\":0" + hour));
            // interval 60 fails, reported with the interval message and no code.
            assertFalse(show(ad, "{\"interval\":60" + hour));
            String p = tag + ":failed:" + ad.mParam + ":";
            assertEquals(p + "9999992,空白时间内不允许展示广告", events.get(0));
            assertTrue(events.get(1).startsWith(p + "9999992,"));
            assertTrue(events.get(2).startsWith(p + "9999993,"));
            assertTrue(events.get(3).startsWith(p + "9999994,"));
            assertTrue(events.get(4).startsWith(p + "间隔时间不够60秒"));
            // Five failures for seven attempts: the two that passed add no callback while delayed.
            assertEquals(5, events.size());

            // With delayTime 500 ms the ad is not shown at 400 ms and is shown by 600 ms.
            assertTrue(show(ad, "{\"delayTime\":500}"));
            idle(400);
            assertFalse(shown(ad));
            idle(200);
            assertTrue(tag, shown(ad));
        }
    }

    /** BaseInterstitialAd and BaseRewardAd retry a failed load 3 times 15 s apart, BaseAdLoader twice 10 s apart. */
    @Test
    public void failedLoadsAreRetriedThenReported() {
        // Empties all three unit ids so every load fails, keeping the originals for the finally
        // block.
        AdInitializer init = AdInitializer.get();
        String interstitialId = init.interstitialUnitId, rewardId = init.rewardUnitId, nativeId = init.nativeUnitId;
        init.interstitialUnitId = init.rewardUnitId = init.nativeUnitId = "";
        AdmobInterstitialAd interstitial = new AdmobInterstitialAd();
        AdmobRewardedAd reward = new AdmobRewardedAd();
        AdmobNativeAd nativeAd = new AdmobNativeAd();
        try {
            interstitial.load(activity, new Recorder("interstitial"));
            reward.load(activity, new Recorder("reward"));
            nativeAd.loadNative(new Recorder("native"));
            // Natives retry twice, 10 s apart, and report at about 20 s, so nothing arrives by 19
            // s and the native failure arrives by 21 s.
            idle(19_000);
            assertEquals(0, events.size());
            idle(2_000);
            assertEquals(asList("native:failed:1,Invalid request: the ad unit id is empty."), events);
            // Interstitial and reward retry three times, 15 s apart, and report at about 45 s:
            // still one event at 44 s, all three by 46 s.
            idle(23_000);
            assertEquals(1, events.size());
            idle(2_000);
            assertEquals(asList("native", "interstitial", "reward"), tags());

            events.clear();
            // With auto-retry off, interstitial and reward report on their first failure.
            AdSwitchConfig.getInstance().setAutoRetry(false);
            interstitial.load(activity, new Recorder("interstitial"));
            reward.load(activity, new Recorder("reward"));
            // No active network and the native's pending retry cancelled, so the new native load
            // also reports at once.
            shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            nativeAd.cancelRetry();
            nativeAd.loadNative(new Recorder("native"));
            idle(0);
            // The order follows the load calls, showing that none waited on a retry timer.
            assertEquals(asList("interstitial", "reward", "native"), tags());
        } finally {
            // Restores global state that other tests share: the retry switch and the unit ids.
            AdSwitchConfig.getInstance().setAutoRetry(true);
            init.interstitialUnitId = interstitialId;
            init.rewardUnitId = rewardId;
            init.nativeUnitId = nativeId;
            interstitial.release();
            reward.release();
        }
    }

    @Test
    public void failedRewardReloadsWhenTheNetworkReturns() throws InterruptedException {
        AdInitializer init = AdInitializer.get();
        String rewardId = init.rewardUnitId;
        init.rewardUnitId = "";
        AdmobRewardedAd reward = new AdmobRewardedAd();
        try {
            reward.load(activity, new Recorder("reward"));
            // 46 s covers the three retries 15 s apart, so the failure is reported exactly once.
            idle(46_000);
            assertEquals(asList("reward"), tags());
            // The real unit id is back, so the reload triggered by the network can succeed.
            init.rewardUnitId = rewardId;
            // the first connectivity broadcast is the one sent at registration; the net then goes and comes back
            for (NetworkInfo net : asList(wifi(), null, wifi())) {
                shadowOf(connectivity()).setActiveNetworkInfo(net);
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                idle(0);
                Thread.sleep(1_100); // the receiver drops a second broadcast within the same wall-clock second
            }
            // Not ready right after the network returns; the reload completes within the next 10
            // s.
            assertFalse(reward.isReady());
            idle(10_000);
            assertTrue(reward.isReady());
        } finally {
            init.rewardUnitId = rewardId;
            reward.release();
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Replaces the ad's settings with a bean parsed from the JSON, then returns what showAd
     * reports.
     */
    private boolean show(BaseAdWrapper<?> ad, String settings) throws Exception {
        ad.mAdBean = new BaseAdWrapper.AdBean(new JSONObject(settings));
        return ad.showAd();
    }

    private boolean shown(BaseAdWrapper<?> ad) {
        // Banners count as shown once bannerView exists; the other formats need their tagged show
        // event.
        return ad instanceof BannerAd ? ((BannerAd) ad).bannerView != null
                : events.contains(((Recorder) ad.mListener).tag + ":show:" + ad.mParam);
    }

    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (String event : events) {
            // Each entry must be a failure with code 1, the one for an empty unit id; the tags are
            // returned in arrival order.
            assertTrue(event, event.contains(":failed:1,"));
            tags.add(event.substring(0, event.indexOf(':')));
        }
        return tags;
    }

    private void assertBound(GameNativeAdView view, ViewGroup container) {
        assertSame(container, view.getParent());
        // The container sits directly in the decor view, not in the content frame.
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        TextView title = view.findViewById(ResourceUtils.getViewId(activity, "ad_headline"));
        // The bound headline must read "Test Ad".
        assertEquals("Test Ad", title.getText().toString());
    }

    private void clickAd(View nativeView) {
        nativeView.findViewById(ResourceUtils.getViewId(activity, "ad_call_to_action")).performClick();
    }

    private void clickClose(View nativeView) {
        nativeView.findViewById(ResourceUtils.getViewId(activity, "close_image")).performClick();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The game's listener: records each callback with its param. */
    private class Recorder implements WBannerListener, WInterstitialListener, WRewardVideoListener, GameAdLoadListener {
        final String tag;

        Recorder(String tag) {
            this.tag = tag;
        }

        private void add(String event) {
            // Untagged entries have no prefix; tagged ones read "tag:event".
            events.add(tag.isEmpty() ? event : tag + ":" + event);
        }

        public void onAdReady(int param) { add("ready:" + param); }
        public void onAdShow(int param) { add("show:" + param); }
        public void onAdClick(int param) { add("click:" + param); }
        public void onAdClose(int param) { add("close:" + param); }
        public void onAdFailed(int param, String msg) { add("failed:" + param + ":" + msg); }
        public void onAdComplete(int param) { add("complete:" + param); }
        public void onAdLoaded() { add("loaded"); }
        /**
         * Load failures record the code and the message joined by a comma, e.g.
         * "native:failed:1,Invalid request: the ad unit id is empty.".
         */
        public void onAdFailedToLoad(int code, String message) { add("failed:" + code + "," + message); }
    }
}
