/*
 * Holds the cloud ad configuration in static fields and drives its loading. getAdConfig first
 * dispatches the stored float-ball config, then reads the cached config text from memory or
 * encrypted storage. It then queues a network request on the single-thread pool and parses the
 * cached text into the fields. requestAdConfig moves requestState from NONE to START and enqueues
 * the encrypted request with an AdConfigCallback, whose end sets DONE or NONE and may retry. On
 * failure a network observer is registered, so a request is made again when the network returns.
 */
package com.transsion.gamead.adconfig;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.gamead.AdSdk;
import athena.AthenaInfo.NetworkType;
import com.transsion.gamead.bean.AdConfigRequest;
import com.transsion.gamead.bean.FloatBallConfig;
import com.transsion.gamead.proguard.AdConfigApi;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.MainThreadPoster;
import com.transsion.gamead.proguard.SourceRequestEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad config loader from cloud service.
 */
public class AdConfigHelper {
    /**
     * A constant that means we are not requested cloud data.
     */
    static final int REQUEST_DATA_NONE = 0;
    /**
     * A constant that means we are requesting data from cloud.
     */
    static final int REQUEST_DATA_START = 1;
    /**
     * A constant that means cloud data are already request.
     */
    static final int REQUEST_DATA_DONE = 2;
    /**
     * Upper bound on requestCount for the retries started from AdConfigCallback.end.
     */
    static final int MAX_COUNT = 5;

    /**
     * Any value other than NONE blocks new requests, so after DONE no further request starts.
     */
    static volatile int requestState = REQUEST_DATA_NONE;
    static int requestCount;
    /**
     * Non-null while an observer is registered or queued for registration; it is set and cleared
     * under the shared "AdConfig" lock.
     */
    private static volatile Observer<Integer> netStateObserver;
    private static String cachedConfigJson;
    /**
     * Every assignment ends at 2, because the parsed cloud value is overwritten on the very next
     * line.
     */
    private static int sourceType = 2;
    /**
     * 1 means ads are on; any other parsed outOpen value makes getAdSwitch false.
     */
    private static int adSwitch = 1;
    /**
     * A value of 2 turns off the network-based preload checks and the banner refresh interval.
     */
    private static int preloadSwitch = 1;
    private static int bannerRefreshMillis;
    private static String adSource = "";
    private static String versionList = "";
    /**
     * Only "1" enables back interception; the default "2" leaves it off.
     */
    private static String backInterceptConfig = "2";
    public static boolean isVaChannel;
    /**
     * Holds network tags (wifi, 5G, 4G, 3G, 2G) on which interstitial preload is blocked.
     * getAdConfig appends to it and nothing clears it, so a repeated parse adds duplicates, which
     * do not change the membership checks.
     */
    private static ArrayList<String> preloadImageNetworks = new ArrayList<>();
    private static ArrayList<String> preloadVideoNetworks = new ArrayList<>();
    private static boolean configLoaded = false;

    public static boolean backCanBeIntercepted() {
        return "1".equals(backInterceptConfig);
    }

    static void removeNetStateObserver() {
        // The add and remove blocks lock the same interned string literal, so they cannot
        // interleave.
        synchronized ("AdConfig") {
            if (netStateObserver != null) {
                // Clearing the field now lets addNetStateObserver register a new observer even
                // before the posted removal has run.
                Observer<Integer> copy = netStateObserver;
                netStateObserver = null;
                // must be executed on the main thread
                GameCoreInitializer.get().mainThreadHandler.post(new RemoveNetObserverTask(copy));
            }
        }
    }

    public static boolean canInterstitialPreload() {
        // For example, with preloadImage ["3G","2G"] this returns false on a 3G connection and
        // true on wifi; an empty list always allows preload.
        if (preloadSwitch == 2) {
            return true;
        }
        for (String tag : preloadImageNetworks) {
            if (isCurrentNetwork(tag)) {
                return false;
            }
        }
        return true;
    }

    public static boolean canRewardPreload() {
        // Same rule as canInterstitialPreload, but using the preloadVideo tags.
        if (preloadSwitch == 2) {
            return true;
        }
        for (String tag : preloadVideoNetworks) {
            if (isCurrentNetwork(tag)) {
                return false;
            }
        }
        return true;
    }

    static void addNetStateObserver() {
        synchronized ("AdConfig") {
            // Only one observer exists at a time; a second failure while one is registered adds
            // nothing.
            if (netStateObserver == null) {
                Observer<Integer> observer = new NetStateObserver();
                netStateObserver = observer;
                // must be executed on the main thread
                GameCoreInitializer.get().mainThreadHandler.post(new AddNetObserverTask(observer));
            }
        }
    }

    static boolean isRequesting() {
        // True for both START and DONE.
        return requestState != REQUEST_DATA_NONE;
    }

    /**
     * 进行缓存读取和网络请求
     */
    public static void getAdConfig(SourceRequestEvent event) {
        // Throws before the synchronized blocks below if the caller already holds the class lock.
        if (Thread.holdsLock(AdConfigHelper.class)) {
            throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
        }

        // Null when nothing is stored; listeners in modes 1 and 5 still receive the null.
        FloatBallConfig ballConfig = readFloatBallConfig();
        ConfigSync configSync = ConfigSync.getInstance();
        synchronized (configSync) {
            MainThreadPoster.post(new ConfigDispatchTask(configSync, 100, ballConfig));
        }

        String configJson;
        synchronized (AdConfigHelper.class) {
            // get cached config text.
            synchronized (AdConfigHelper.class) {
                // Storage is read only while the memory copy is empty.
                if (TextUtils.isEmpty(cachedConfigJson)) {
                    cachedConfigJson = EncryptSP.getString("sp.key.adconfig", null);
                }
                configJson = cachedConfigJson;
            }
            // The request runs on the pool thread while this thread goes on to parse the cached
            // text.
            SingleThreadPoolUtil.execute(new RequestConfigTask(event));
            GameSDKUtils.LOG.i("Get adconfig from storage is " + configJson);
        }

        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject config = new JSONObject(configJson);
                AdLog.logDebug("GAD_Process", "Parse ad config data = " + configJson);
                // getInt throws when a key is missing, which skips every later field, including
                // back_intercept and the preload lists.
                sourceType = config.getInt("sourceType");
                // always use admob
                sourceType = 2;
                AdLog.logDebug("GAD_Info", "Update source type is " + sourceType);
                adSource = config.getString("adSource");
                versionList = config.getString("versionList");
                adSwitch = config.getInt("outOpen");
                preloadSwitch = config.getInt("loadOpen");
                // Converts seconds to milliseconds, so an adRefresh of 30 gives 30000.
                bannerRefreshMillis = config.getInt("adRefresh") * 1000;

                // 解析返回拦截
                JSONObject configsJsonObject = config.optJSONObject("configs");
                if (configsJsonObject != null) {
                    String backInterceptCfg = configsJsonObject.optString("back_intercept");
                    // Skipped once a request has finished with DONE, so cached text does not
                    // replace the value applyConfigJson set from the fresh response.
                    if (!TextUtils.isEmpty(backInterceptCfg) && requestState != REQUEST_DATA_DONE) {
                        backInterceptConfig = backInterceptCfg;
                    }
                }

                JSONArray preloadImage = config.optJSONArray("preloadImage");
                if (preloadImage != null) {
                    int length = preloadImage.length();
                    for (int i = 0; i < length; i++) {
                        preloadImageNetworks.add(preloadImage.getString(i));
                    }
                }
                JSONArray preloadVideo = config.optJSONArray("preloadVideo");
                if (preloadVideo != null) {
                    int length = preloadVideo.length();
                    for (int i = 0; i < length; i++) {
                        preloadVideoNetworks.add(preloadVideo.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.logError("GAD_Info", "Parse ad config error. The error message = " + e.getMessage());
            }
        } else {
            // With no cached text the fields keep their defaults until a later call finds stored
            // data.
            AdLog.logDebug("GAD_Info", "Load config in local.");
        }
    }

    /**
     * Writes and returns 2 on every call, so getAdSourceName returns "admob".
     */
    public static int getAdSource() {
        // force to use admob
        return sourceType = 2;
    }

    public static String getAdSourceName() {
        if (getAdSource() == 2) {
            return "admob";
        } else if (getAdSource() == 3) {
            return "topon";
        } else if (getAdSource() == 1) {
            return "hisavana";
        }
        return "not init";
    }

    public static boolean getAdSwitch() {
        return adSwitch == 1;
    }

    public static String getAdUnitConfig() {
        return adSource;
    }

    public static int getBannerRefreshTime() {
        // Returns 0 when preloadSwitch is 2; otherwise it returns the parsed adRefresh in
        // milliseconds, which is 0 before any parse.
        if (preloadSwitch == 2) {
            return 0;
        }
        return bannerRefreshMillis;
    }

    public static String getVersionList() {
        return versionList;
    }

    public static boolean isOpenPrivacy() {
        // With no stored value the default 2 makes this false; only a stored 1 returns true.
        return EncryptSP.getInt("privacy_switch", 2) == 1;
    }


    public static FloatBallConfig readFloatBallConfig() {
        // The stored text is the configs object merged with htmls by AdConfigCallback.
        String text = EncryptSP.getString("sp.key.float_ball_config", null);
        if (text == null)
            return null;
        return new Gson().fromJson(text, FloatBallConfig.class);
    }

    /**
     * 判断当前网络是否与给定的网络类型相符
     *
     * @param type 网络类型信息
     * @return 是否相符
     */
    static boolean isCurrentNetwork(String type) {
        NetworkType networkType = AdSdk.getNetworkType(CoreUtil.getContext());
        // Ethernet counts as "wifi"; tags are matched case-sensitively against "wifi", "5G", "4G",
        // "3G" and "2G".
        if ((networkType == NetworkType.NETWORK_WIFI || networkType == NetworkType.NETWORK_ETHERNET) && type.equals("wifi")) {
            return true;
        } else if (networkType == NetworkType.NETWORK_5G && type.equals("5G")) {
            return true;
        } else if (networkType == NetworkType.NETWORK_4G && type.equals("4G")) {
            return true;
        } else if (networkType == NetworkType.NETWORK_3G && type.equals("3G")) {
            return true;
        } else if (networkType == NetworkType.NETWORK_2G && type.equals("2G")) {
            return true;
        } else {
            // Reached on every mismatch, including a good connection whose tag names a different
            // network.
            AdLog.logWarn("GAD_Process", "Poor network connectivity");
            return false;
        }
    }

    /**
     * 发网络请求
     */
    static void requestAdConfig(SourceRequestEvent event) {
        // Returns while a request is in flight and also after one has finished with DONE.
        if (isRequesting()) {
            return;
        }
        // Set before the request is built, so a later caller sees START and returns.
        requestState = REQUEST_DATA_START;
        GameCoreInitializer initializer = GameCoreInitializer.get();
        AdConfigRequest request = new AdConfigRequest();
        request.app_key = initializer.appKey;
        request.model = Build.MODEL;
        request.brand = Build.BRAND;
        // Concatenating with "" turns the value into a string, so a null version name becomes
        // "null".
        request.app_ver = "" + AppUtil.getVersionName();
        request.app_pkg = AppUtil.getPkgName();
        request.android_ver = "" + Build.VERSION.SDK_INT;
        request.mcc = "" + initializer.application.getResources().getConfiguration().mcc;
        request.lang = Locale.getDefault().getLanguage();
        request.version_name = "5.3.0.0";
        if (isVaChannel) {
            request.channel = "va";
        } else {
            request.channel = initializer.channel;
        }
        AdLog.logSecretDebug("GAD_SECRET", "Request info = " + new Gson().toJson(request));
        // A null result means the request could not be encoded; the state goes back to NONE so a
        // later call can try again.
        GcmEncryptResult result = DataParse.requestFormat(request);
        if (result == null) {
            requestState = REQUEST_DATA_NONE;
        } else {
            if (event != null)
                event.sourceRequest("start", "").track();
            AdLog.logDebug("GAD_Process", "Request sync service config. The base url = " + HostEnv.getHost());
            // The response goes to AdConfigCallback, which sets requestState and may retry.
            RetrofitHelper.create(AdConfigApi.class)
                    .requestConfig(result.requestFormat).enqueue(new AdConfigCallback(event));
        }
    }

    /**
     * Applies only back_intercept from a response; malformed text or an empty value leaves the
     * current setting unchanged.
     */
    static void applyConfigJson(String text) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
        } catch (JSONException ignored) {
        }
        if (jsonObject != null) {
            JSONObject configsObj = jsonObject.optJSONObject("configs");
            if (configsObj != null) {
                String backIntercept = configsObj.optString("back_intercept");
                if (!TextUtils.isEmpty(backIntercept))
                    backInterceptConfig = backIntercept;
            }
        }
    }
}
