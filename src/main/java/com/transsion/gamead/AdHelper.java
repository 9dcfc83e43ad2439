/*
 * Static entry point the game uses to load, check, show and release each ad kind. Each kind is
 * held in one static field, created on its first load call and reused afterwards. The reward,
 * native and app-open kinds choose their network implementation from AdConfigHelper.getAdSource()
 * only at creation, so a later source change does not affect an existing instance. The
 * interstitial, reward and native show calls report error -3 when no load has created the instance
 * yet. The float ad controller is tied to one Activity and is recreated when another is passed.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.impl.ActivityAdLoader;
import com.transsion.gamead.impl.BaseInterstitialAd;
import com.transsion.gamead.impl.BaseRewardAd;
import com.transsion.gamead.impl.NativeAdController;
import com.transsion.gamead.impl.TGBannerView;
import com.transsion.gamead.impl.admob.AdmobAppOpenAd;
import com.transsion.gamead.impl.admob.AdmobInterstitialAd;
import com.transsion.gamead.impl.admob.AdmobNativeAd;
import com.transsion.gamead.impl.admob.AdmobRewardedAd;
import com.transsion.gamead.impl.hs.HsNativeAdAdapter;
import com.transsion.gamead.impl.hs.HsRewardAdAdapter;
import com.transsion.gamead.impl.topon.TopOnAppOpenAdAdapter;
import com.transsion.gamead.impl.topon.TopOnRewardAd;
import com.transsion.gamead.proguard.FloatAdController;
import com.transsion.gamead.proguard.NativeAdListener;
import com.transsion.gamecore.track.TrackerHelper;

/** The game's entry to the ads: each kind made once, of the ad source's network (AdConfigHelper.getAdSource()). */
public class AdHelper {

    private static BaseRewardAd rewardAd;
    private static BaseInterstitialAd interstitialAd;
    private static NativeAdController nativeAd;
    private static ActivityAdLoader appOpenAd;
    private static FloatAdController floatAd;

    public static TGBannerView newInstanceTGBannerView(Activity activity) {
        return new TGBannerView(activity);
    }

    public static void loadInterstitial(Activity activity, GameAdLoadListener listener) {
        // Interstitial always uses the AdMob implementation, whatever the ad source.
        if (interstitialAd == null) {
            interstitialAd = new AdmobInterstitialAd();
        }
        interstitialAd.load(activity, listener);
    }

    public static boolean isInterstitialReady() {
        // False both before any load and while the created instance holds no ad.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public static void showInterstitial(Activity activity, GameAdShowListener listener) {
        if (interstitialAd == null) {
            listener.onShowFailed(-3, "Interstitial ad is not ready, you should call load first.");
            return;
        }
        interstitialAd.show(activity, listener);
    }

    public static void destroyInterstitial() {
        if (interstitialAd != null) {
            // release leaves the instance in the field, so a later load reuses it.
            interstitialAd.release();
        }
    }

    public static void loadReward(Activity activity, GameAdLoadListener listener) {
        if (rewardAd == null) {
            int source = AdConfigHelper.getAdSource();
            // Source 3 picks TopOn, 1 the Hs adapter, and any other value AdMob; for example,
            // source 2 gives AdmobRewardedAd.
            rewardAd = source == 3 ? new TopOnRewardAd() : source == 1 ? new HsRewardAdAdapter() : new AdmobRewardedAd();
        }
        rewardAd.load(activity, listener);
    }

    public static boolean isRewardReady() {
        return rewardAd != null && rewardAd.isReady();
    }

    public static void showReward(Activity activity, GameAdRewardShowListener listener) {
        if (rewardAd == null) {
            listener.onShowFailed(-3, "Reward ad is not ready, you should call load first.");
            return;
        }
        rewardAd.show(activity, listener);
    }

    public static void destroyReward() {
        if (rewardAd != null) {
            rewardAd.release();
        }
    }

    public static void loadNative(GameAdLoadListener listener) {
        if (nativeAd == null) {
            // Only source 2 gives AdMob here; every other source, including 3, uses the Hs
            // adapter.
            nativeAd = AdConfigHelper.getAdSource() == 2 ? new AdmobNativeAd() : new HsNativeAdAdapter();
        }
        nativeAd.loadNative(listener);
    }

    public static void showNative(GameNativeAdView nativeAdView, GameNativeAdViewBinder binder, GameAdShowListener listener) {
        if (nativeAd == null) {
            listener.onShowFailed(-3, "not ready");
            return;
        }
        nativeAd.showNative(nativeAdView, binder, listener);
    }

    public static void closeNative() {
        if (nativeAd != null) {
            // destroy keeps the controller in the field, so loadNative reuses it.
            nativeAd.destroy();
        }
    }

    /** Loads the app-open ad, shown when the app comes to the foreground (or at once if loaded within delaySeconds). */
    public static void showAppOpen(int delaySeconds, GameAdLoadListener listener) {
        if (appOpenAd == null) {
            appOpenAd = AdConfigHelper.getAdSource() == 3 ? new TopOnAppOpenAdAdapter() : new AdmobAppOpenAd();
        }
        // No activity is passed; the loader gets null together with the delay in seconds.
        appOpenAd.requestLoad(null, delaySeconds, listener);
    }

    public static void loadFloat(Activity activity, GameAdLoadListener listener) {
        // Gets or creates the controller for this activity and hands it the listener.
        floatAd(activity).setLoadListener(listener);
    }

    /** Shows the float ad, its place offset from the bottom left by these fractions of the screen. */
    public static void showFloat(Activity activity, int floatType, double offsetX, double offsetY, GameAdShowListener listener) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Offsets scale the screen size; for example, offsetX 0.1 on a 1080 pixel wide screen
        // gives a 108 pixel left margin.
        params.leftMargin = (int) (offsetX * metrics.widthPixels);
        params.bottomMargin = (int) (offsetY * metrics.heightPixels);
        FloatAdController controller = floatAd(activity);
        controller.setupContainer(params);
        controller.showFloat(floatType, listener);
    }

    public static void closeFloat(Activity activity) {
        // Closes only when the controller belongs to this activity; a call with another activity
        // does nothing.
        if (floatAd != null && floatAd.activity == activity) {
            floatAd.closeByUser();
        }
    }

    private static FloatAdController floatAd(Activity activity) {
        // A controller is bound to one activity, and passing a different activity replaces it with
        // a new one.
        if (floatAd == null || floatAd.activity != activity) {
            floatAd = new FloatAdController(activity, null, TrackerHelper.getTracker(NativeAdListener.class));
        }
        return floatAd;
    }
}
