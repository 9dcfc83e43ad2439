/*
 * Sets up the game ad SDK once per process and reports its progress to a single listener. init
 * checks the builder, records whether this is the first launch and builds the instance. The
 * constructor reads an optional encrypted local override, applies the builder settings and
 * initializes the game core, then starts a background task. That task resolves ad settings from
 * the override, an encrypted temp file or the bundled asset, lays non-empty cloud unit IDs on top,
 * and starts the ad network that AdConfigHelper.getAdSource() selects (1, 2 or 3). State codes
 * (-1, 100, 200, 400) sit in a static volatile field and reach the listener on the main thread;
 * 200 needs both the background task and the network callback to flip the shared adConfigReady
 * flag.
 */
package com.transsion.gamead;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.hisavana.mediation.config.TAdManager;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.game.analytics.AnalyticsConfig;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.bean.PsMessage;
import com.transsion.gamead.bean.PsMessageData;
import com.transsion.gamead.constant.AdSwitchConfig;
import com.transsion.gamead.floatball.FloatBallManager;
import com.transsion.gamead.proguard.AdCache;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.GameInfoEvent;
import com.transsion.gamead.proguard.InitTimeReporter;
import com.transsion.gamead.proguard.SourceRequestEvent;
import com.transsion.gamead.proguard.StartupTracker;
import com.transsion.gamead.proguard.TrackerObserver;
import com.transsion.gamead.view.AdUpdatePrompter;
import com.transsion.gamead.view.AdViewManager;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the resolved ad unit IDs and runtime settings; only init creates it, through
 * Builder, and get throws until then.
 */
public class AdInitializer {

    /**
     * Written only inside the synchronized block in init, after the constructor returns; volatile
     * so get sees the finished object without locking.
     */
    private static volatile AdInitializer instance;
    public Application application;
    private static InitListener initListener;
    /**
     * The five unit IDs are first filled from local config by applyAdUnitIds, then replaced by any
     * non-empty cloud value in loadAdConfig.
     */
    public String bannerUnitId;
    public String rewardUnitId;
    public String interstitialUnitId;
    public String nativeUnitId;
    public String appOpenUnitId;
    public boolean debuggable;
    public boolean sdkEnabled = true;
    /**
     * Never null once applyBuilder has run: either an unmodifiable view of the builder's list or
     * an empty list.
     */
    public List<String> testDeviceIds;
    /**
     * Falls back to AsyncTask.THREAD_POOL_EXECUTOR when the builder gives none.
     */
    public Executor executor;
    public Handler mainHandler;
    /**
     * "release" when the builder left it empty; any other value turns testDevice on.
     */
    public String env;
    /**
     * Set by parseGameConfig from the key matching the ad source; adSourceInit stops without
     * starting any network when it is empty.
     */
    private String appId;
    /**
     * Read only for source 3, where ATSDK.init takes it together with appId.
     */
    private String topOnAppKey;
    /**
     * adInfo decrypted from the va_sdk_config file by loadLocalConfig; when non-empty,
     * loadAdConfig tries it before any other source.
     */
    private String localAdInfo = "";
    /**
     * True whenever env is not "release"; handed to TAdManager for source 1.
     */
    private boolean testDevice = false;
    /**
     * cloudLoaded and cloudLoadTime are written by the ad network completion callbacks and carried
     * into the launch report by reportLaunch.
     */
    private boolean cloudLoaded = false;
    private long cloudLoadTime = 0;
    /**
     * Set at the start of init; reportLaunch subtracts it from the current time to get the total
     * init duration.
     */
    private static long initStartTime;
    /**
     * Copied from the builder, where it defaults to true.
     */
    public boolean totalSwitch;

    /**
     * Counts network inits per source in EncryptSP and reports each one. Source 2 uses the
     * AdMobInitTimes counter, source 1 HsInitTimes; any other sourceType leaves the key empty, so
     * nothing is counted or tracked.
     */
    static void reportInitTimes(final AdInitializer self, final long loadTime, final int loadResult, final int sourceType) {
        String key = "";
        if (sourceType == 2) {
            key = "AdMobInitTimes";
        } else if (sourceType == 1) {
            key = "HsInitTimes";
        }

        if (!TextUtils.isEmpty(key)) {
            // -1 means the counter was never stored, so the first report sends 1, the next 2, and
            // so on.
            int loadTimes = EncryptSP.getInt(key, -1);
            if (loadTimes != -1) {
                loadTimes++;
            } else {
                loadTimes = 1;
            }
            EncryptSP.putInt(key, loadTimes);
            InitTimeReporter reporter = new InitTimeReporter(loadTime, sourceType, loadTimes, loadResult);
            reporter.track();
        }
    }

    /**
     * Runs on the background thread and returns false only when no override applies and the
     * bundled asset also fails. A non-empty localAdInfo that parses sets isVaChannel; if it fails
     * to parse while isVaChannel is already true, no file is tried. With no localAdInfo and
     * isVaChannel false, the temp file comes first, then the asset. Errors in the cloud overlay
     * and the version check are only printed, so once local config loaded the result is true.
     */
    static boolean loadAdConfig(final AdInitializer self) {
        SourceRequestEvent event = new SourceRequestEvent();
        AdConfigHelper.getAdConfig(event);
        if (!TextUtils.isEmpty(self.localAdInfo)) {
            if (self.parseTempConfig(self.localAdInfo)) {
                AdConfigHelper.isVaChannel = true;
            } else if (!AdConfigHelper.isVaChannel) {
                if (!self.loadTempConfig()) {
                    if (!self.loadLocalGameConfig()) {
                        return false;
                    }
                }
            }
        } else {
            if (!AdConfigHelper.isVaChannel) {
                if (!self.loadTempConfig()) {
                    if (!self.loadLocalGameConfig()) {
                        return false;
                    }
                }
            }
        }

        // Cloud data is an object whose "channel" array holds one entry per channel name; keys
        // carry no prefix for source 2, "TopOn_" for source 3 and "HS_" for source 1.
        String configChannelInfo = AdConfigHelper.getAdUnitConfig();
        try {
            if (TextUtils.isEmpty(configChannelInfo)) {
                AdLog.logDebug("GAD_Process", "Empty cloud config data.");
            } else {
                JSONObject tempObj = new JSONObject(configChannelInfo);
                JSONArray array = tempObj.getJSONArray("channel");
                // The loop does not break on a match, so if two entries share the channel name the
                // later one's non-empty values win. A missing key makes getString throw into the
                // catch below, keeping what was already assigned: with "NativeUnitId" absent,
                // banner, interstitial and reward take cloud values while native and app-open keep
                // local ones.
                for (int i = 0; i < array.length(); i++) {
                    tempObj = array.getJSONObject(i);
                    if (tempObj.getString("name").equals(GameCoreInitializer.get().channel)) {
                        GameSDKUtils.LOG.d("Channel ad config: " + tempObj.toString());
                        AdLog.logInfo("GAD_Process", "Get the config from cloud = " + tempObj.toString());
                        int adSource = AdConfigHelper.getAdSource();
                        if (adSource == 2) {
                            // chooseValue keeps the local ID whenever the cloud value is empty.
                            self.bannerUnitId = self.chooseValue(self.bannerUnitId, tempObj.getString("BannerUnitId"));
                            self.interstitialUnitId = self.chooseValue(self.interstitialUnitId, tempObj.getString("InterstitialUnitId"));
                            self.rewardUnitId = self.chooseValue(self.rewardUnitId, tempObj.getString("RewardUnitId"));
                            self.nativeUnitId = self.chooseValue(self.nativeUnitId, tempObj.getString("NativeUnitId"));
                            self.appOpenUnitId = self.chooseValue(self.appOpenUnitId, tempObj.getString("AppOpenUnitId"));
                        } else if (adSource == 3) {
                            self.bannerUnitId = self.chooseValue(self.bannerUnitId, tempObj.getString("TopOn_BannerUnitId"));
                            self.interstitialUnitId = self.chooseValue(self.interstitialUnitId, tempObj.getString("TopOn_InterstitialUnitId"));
                            self.rewardUnitId = self.chooseValue(self.rewardUnitId, tempObj.getString("TopOn_RewardUnitId"));
                            self.nativeUnitId = self.chooseValue(self.nativeUnitId, tempObj.getString("TopOn_NativeUnitId"));
                            self.appOpenUnitId = self.chooseValue(self.appOpenUnitId, tempObj.getString("TopOn_AppOpenUnitId"));
                        } else if (adSource == 1) {
                            self.bannerUnitId = self.chooseValue(self.bannerUnitId, tempObj.getString("HS_BannerUnitId"));
                            self.interstitialUnitId = self.chooseValue(self.interstitialUnitId, tempObj.getString("HS_InterstitialUnitId"));
                            self.rewardUnitId = self.chooseValue(self.rewardUnitId, tempObj.getString("HS_RewardUnitId"));
                            self.nativeUnitId = self.chooseValue(self.nativeUnitId, tempObj.getString("HS_NativeUnitId"));
                            self.appOpenUnitId = self.chooseValue(self.appOpenUnitId, tempObj.getString("HS_AppOpenUnitId"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Version list is a JSON array of objects with platform, download, version and isUpdate;
        // only the entry for the current channel is considered.
        String versionInfo = AdConfigHelper.getVersionList();
        if (TextUtils.isEmpty(versionInfo)) {
            AdLog.logDebug("GAD_Process", "Empty version list info.");
        } else {
            try {
                JSONArray array = new JSONArray(versionInfo);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    if (tempObj.getString("platform").equals(GameCoreInitializer.get().channel)) {
                        GameSDKUtils.LOG.d("version info: " + tempObj.toString());
                        String url = tempObj.getString("download");
                        String versionCode = tempObj.getString("version");
                        // isUpdate equal to 1 is passed on as the update state; any other number
                        // gives false.
                        boolean updateState = tempObj.getInt("isUpdate") == 1;
                        String currentVersionCode = AppUtil.getVersionName();
                        // Prompts only when the installed version sorts lower: "1.9" against
                        // "1.10" compares 9 with 10 and gives a negative result, so the prompt is
                        // shown.
                        if (compareVersions(currentVersionCode, versionCode) < 0) {
                            AdUpdatePrompter.prompt(url, versionCode, updateState);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /** Compares dotted version names part by part, numbers by their value ("1.10" is after "1.9"). */
    static int compareVersions(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        // Runs to the longer array's length; a missing part counts as "0", so "1.2" equals
        // "1.2.0".
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            // BigInteger handles digit runs of any length without overflow; when either part has a
            // non-digit the parts fall back to String.compareTo, so "10" against "9a" is lexical
            // and "10" sorts first because '1' comes before '9'.
            int result = part.matches("\\d+") && otherPart.matches("\\d+")
                    ? new BigInteger(part).compareTo(new BigInteger(otherPart)) : part.compareTo(otherPart);
            // The first differing part decides the sign; later parts are not looked at.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Sends the total init time with the first-launch flag stored by init (0 on the first run, 1
     * afterwards) and the network result recorded by the callbacks.
     */
    static void reportLaunch(final AdInitializer self) {
        long costTime = System.currentTimeMillis() - initStartTime;
        int firstLaunch = EncryptSP.getInt("first_launch", -1);
        InitTimeReporter reporter = new InitTimeReporter(costTime,
                firstLaunch, self.cloudLoaded, self.cloudLoadTime);
        reporter.track();
    }

    public static AdInitializer get() {
        // Throws NullPointerException with "init first" until init has assigned the instance,
        // which happens only after the constructor has finished.
        Objects.requireNonNull(instance, "init first");
        return instance;
    }

    /**
     * Only the first call does anything; a later call logs an error and returns before any state
     * is touched.
     */
    public static void init(Builder builder) {
        Log.d("GAD_Info", "Call init game ad sdk.");
        synchronized (AdInitializer.class) {
            if (instance != null) {
                Log.e("GAD_Info", "You should not call init twice! Please check your code.");
                return;
            }
        }
        if (builder.application == null) {
            Log.e("GAD_Info", "Application must not be null!");
            return;
        }
        // The start time and state 100 are set before any work; notifyState posts only if a
        // listener is already registered, and setInitListener replays the current state later.
        initStartTime = System.currentTimeMillis();
        initState = 100;
        notifyState(100);
        // EncryptSP must be ready before the first_launch reads below and before the counters used
        // in reportInitTimes.
        EncryptSP.init(builder.application);
        // 记录是否首次启动
        int firstLaunch = EncryptSP.getInt("first_launch", -1);
        // A stored -1 means the key is absent: the first run stores 0 and every later run stores
        // 1, e.g. run one reads -1 and writes 0, run two reads 0 and writes 1.
        if (firstLaunch == -1) {
            EncryptSP.putInt("first_launch", 0);
        } else {
            EncryptSP.putInt("first_launch", 1);
        }
        // CoreUtil must be initialized before build, because the constructor starts the background
        // task that reads assets and starts networks through CoreUtil.getContext().
        CoreUtil.init(builder.application);
        // The constructor already starts the background init, so that work may begin before
        // instance is assigned below.
        AdInitializer gameAdSdk = builder.build();
        synchronized (AdInitializer.class) {
            instance = gameAdSdk;
            AthenaHelper.setSdkVersion(GameAdConfig.getAdVersion(gameAdSdk.application));
            // Tracker observer registration runs on the executor chosen in applyBuilder, not on
            // the calling thread.
            gameAdSdk.executor.execute(new Runnable() {
                @Override
                public void run() {
                    TrackerHelper.addObserver(new TrackerObserver());
                    TrackerHelper.getTracker(TrackerAccount.class);
                }
            });
            AdLog.logDebug("GAD_Process", "Skip init TPush in pure version.");
        }
        AdViewManager.init();
    }

    public static boolean isInitialized() {
        // Only state 200 counts; -1, 100 and 400 all give false.
        return initState == 200;
    }

    /**
     * Keeps one listener, replacing any earlier one, and at once posts the current state so a
     * listener set late still learns it; before init that state is -1.
     */
    public static void setInitListener(InitListener listener) {
        initListener = listener;
        notifyState(initState);
    }

    /**
     * Drops any state messages still waiting on the main thread; the listener stays set and later
     * states are still posted.
     */
    public static void unInit() {
        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Collects settings for init; nothing from it is applied until the AdInitializer constructor
     * runs.
     */
    public static class Builder {

        private final Application application;

        private Executor executor;
        private boolean debuggable;
        private String env;

        private Handler mainThreadHandler;
        private List<String> testDeviceIds;
        /**
         * The total switch defaults to on unless setTotalSwitch(false) is called.
         */
        private boolean totalSwitch = true;

        public Builder(Application application) {
            Objects.requireNonNull(application);
            this.application = application;
        }

        /**
         * Writes the shared AdSwitchConfig at once rather than storing the value in the builder.
         */
        public Builder autoRetry(boolean enable) {
            AdSwitchConfig.getInstance().setAutoRetry(enable);
            return this;
        }

        public AdInitializer build() {
            return new AdInitializer(this);
        }

        /**
         * Fills env only when it is still null, so order matters: setDebuggable(true) alone gives
         * "test", but setEnv("release").setDebuggable(true) keeps "release", and a later setEnv
         * overrides either.
         */
        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            // 未设置环境时按调试状态取默认值
            if (env == null) {
                env = debuggable ? "test" : "release";
            }
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Null is accepted, and applyBuilder then creates a main-looper Handler; a handler bound
         * to any other looper throws IllegalArgumentException.
         */
        public Builder setMainThreadHandler(Handler handler) {
            if (handler != null) {
                if (handler.getLooper() != Looper.getMainLooper()) {
                    throw new IllegalArgumentException("handler looper not main looper");
                }
            }
            this.mainThreadHandler = handler;
            return this;
        }

        /**
         * Stored by reference; applyBuilder later wraps it in an unmodifiable view.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setTotalSwitch(boolean totalSwitch) {
            this.totalSwitch = totalSwitch;
            return this;
        }

    }

    /**
     * Starts the network picked by AdConfigHelper.getAdSource(). Source 3 starts synchronously on
     * the calling thread and registers no completion callback here, which is why startInitAsync
     * completes source 3 itself. Source 1 is started on the main handler; every other value, 2
     * included, takes the MobileAds path.
     */
    public void adSourceInit() {
        if (TextUtils.isEmpty(appId)) {
            AdLog.logError("GAD_Info", "Can not get appid, please check had config.json file in assets.");
            return;
        }
        int adSource = AdConfigHelper.getAdSource();
        AdLog.logDebug("GAD_Info", "Init ad source , current use ad source = " + adSource);
        if (adSource == 3) {
            AdLog.logDebug("GAD_Info", "Init top on sdk. The appid = " + appId);
            ATSDK.setNetworkLogDebug(debuggable);
            ATSDK.init(CoreUtil.getContext(), appId, topOnAppKey);
        } else if (adSource == 1) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLog.logDebug("GAD_Info", "Init hisavana sdk, the appid = " + appId);
                    if (testDevice) {
                        AdLog.logWarn("GAD_Info", "Hisavana work in test device mode.");
                    }
                    final long currentTimeMillis = System.currentTimeMillis();
                    TAdManager.init(application,
                            new TAdManager.AdConfigBuilder()
                                    .setAppId(appId)
                                    .testDevice(testDevice)
                                    .setDebug(debuggable)
                                    .setCloudCompleteListener(new TAdManager.OnCloudCompleteListener() {
                                        @Override
                                        public void onCloudComplete(int code, String msg) {
                                            // Elapsed time runs from just before TAdManager.init
                                            // to the cloud callback.
                                            AdInitializer.this.cloudLoadTime = System.currentTimeMillis() - currentTimeMillis;
                                            int loadResult = 0;
                                            // Code 0 is success and reports result 1; any other
                                            // code reports 0 with cloudLoaded false.
                                            if (code == 0) {
                                                cloudLoaded = true;
                                                loadResult = 1;
                                                AdLog.logDebug("GAD_Info", "On get hisavana cloud data successful.");
                                            } else {
                                                AdLog.logError("GAD_Info", "On get hisavana cloud data fail, the error code = " + code + ",error message = " + msg);
                                                cloudLoaded = false;
                                            }
                                            reportInitTimes(AdInitializer.this, cloudLoadTime, loadResult, 1);
                                            // getAndSet returns true only if startInitAsync has
                                            // already set the flag; otherwise this callback sets
                                            // it and the background task finishes init instead.
                                            if (adConfigReady.getAndSet(true)) {
                                                AdLog.logDebug("GAD_Info", "Init sdk config complete.");
                                                reportLaunch(AdInitializer.this);
                                                setInitState(200);
                                            }
                                        }
                                    })
                                    .build());
                }
            });

        } else {
            AdLog.logDebug("GAD_Info", "Prepare to init admob.");
            // Test IDs are merged into a copy of the current MobileAds request configuration
            // before initialize is called, so they apply to requests from the start.
            if (testDeviceIds != null && testDeviceIds.size() > 0) {
                AdLog.logError("GAD_Info", "Add test device to request ad. Please remember to remove it when going online!");
                RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }
            final long initTime = System.currentTimeMillis() ;
            MobileAds.initialize(CoreUtil.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    cloudLoadTime = System.currentTimeMillis() - initTime ;
                    int loadResult = 0;
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    // Success when at least one adapter is READY; if all adapters report another
                    // state, loadResult stays 0 and cloudLoaded is false, yet the flag logic still
                    // runs, so init can still reach 200.
                    for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                        AdapterStatus value = entry.getValue();
                        if (value != null && value.getInitializationState() == AdapterStatus.State.READY) {
                            loadResult = 1;
                            break;
                        }
                    }
                    reportInitTimes(AdInitializer.this, cloudLoadTime, loadResult, 2);
                    AdLog.logDebug("GAD_Info", "Init ad mob complete.");
                    if (loadResult == 0) {
                        AdLog.logError("GAD_Info", "Can not get any ad source info in this admob init.");
                        cloudLoaded = false;
                    } else {
                        cloudLoaded = true;
                    }
                    if (adConfigReady.getAndSet(true)) {
                        AdLog.logDebug("GAD_Info", "Init sdk config complete.");
                        reportLaunch(AdInitializer.this);
                        setInitState(200);
                    }
                    // Runs after every MobileAds completion, whatever the adapter result.
                    AdCache.getInstance().shouldRequestMore();
                }
            }) ;
        }
    }

    /**
     * Reads the bundled game_sdk_config.json and applies its section for the current env, where
     * "release" maps to the "online" section. Any failure (missing asset, malformed JSON or absent
     * key) sets the error message and state 400 and returns false.
     */
    boolean loadLocalGameConfig() {
        InputStream in = null;
        try {
            // 初始化配置信息
            in = CoreUtil.getContext().getAssets().open("game_sdk_config.json");
            //获取文件的字节数
            int length = in.available();
            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String result = new String(buffer);
            // This env comes from GameCoreInitializer, which initGameCore fed with this instance's
            // env.
            String env = GameCoreInitializer.get().env;
            if ("release".equals(env)) {
                env = "online";
            }
            JSONObject verObj = new JSONObject(result);
            JSONObject conObj = verObj.getJSONObject(env);
            parseGameConfig(conObj);
            // Only the online section has per-channel entries; other sections hold the unit IDs
            // directly.
            if ("online".equals(env)) {
                JSONObject ahaChannel = null;
                JSONArray array = conObj.getJSONArray("channel");
                // Channel entries are scanned in order. A matching name applies and stops the
                // loop. Otherwise, while bannerUnitId is empty, the "aha" entry is applied once it
                // has been seen. With [aha, x] and channel "y", aha is applied on the first pass
                // and skipped on the next once the banner is filled; a later match still overrides
                // it.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    if (tempObj.getString("name").equals("aha")) {
                        ahaChannel = tempObj;
                    }
                    if (tempObj.getString("name").equals(GameCoreInitializer.get().channel)) {
                        applyAdUnitIds(tempObj);
                        break;
                    } else {
                        if (TextUtils.isEmpty(bannerUnitId)) {
                            if (ahaChannel != null) {
                                applyAdUnitIds(ahaChannel);
                            }
                        }
                    }
                }
                // appKey was just set by parseGameConfig, so an empty value here means the
                // section's "appkey" was empty.
                if (TextUtils.isEmpty(GameCoreInitializer.get().appKey)) {
                    AdLog.logError("GAD_Info", "Can not find channel data, please check config file.");
                }
            } else {
                applyAdUnitIds(conObj);
            }
            AdLog.logDebug("GAD_Info", "Gaid = " + DeviceInfo.getGAId());
            if (!"release".equals(GameCoreInitializer.get().env)) {
                AdLog.logWarn("GAD_Info", "Please ensure that the online version uses the 'release' environment configuration!");
            }
            return true;
        } catch (Exception e) {
            AdLog.logError("GAD_Info", "The game_sdk_config.json file cannot be found in \\src\\main\\assets in the Android project");
            AdLog.logError("GAD_Process", "Error info = " + e.getMessage());
            errorMessage = "The game_sdk_config.json file cannot be found in \\src\\main\\assets in the Android project";
            // initState is written directly and then notified, the same two steps setInitState
            // performs.
            initState = 400;
            notifyState(400);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Delegates to GameCoreInitializer, where parseGameConfig stores the "appkey" value.
     */
    public String getAppKey() {
        return GameCoreInitializer.get().appKey;
    }

    /**
     * Order matters: loadLocalConfig reads the builder because application is not set yet;
     * applyBuilder must run before initGameCore, which passes on debuggable, executor, env and
     * mainHandler; the background task starts last because it relies on GameCoreInitializer.get()
     * and mainHandler.
     */
    private AdInitializer(Builder builder) {
        loadLocalConfig(builder);
        applyBuilder(builder);
        AdLog.logInfo("GAD_Info", "Show sdk info, mode = 2,version = "
                + GameAdConfig.getAdVersion(application) + ",is debug = " + debuggable + ",env = " + env);
        initGameCore();
        FloatBallManager.getInstance().init(application);
        startInitAsync();
    }

    /**
     * Reads the encrypted config/v_sdk_config.json in the app files dir. Empty or unreadable
     * content returns false and leaves isVaChannel as it was; otherwise isVaChannel takes the
     * parse result, so a parse failure clears it.
     */
    private boolean loadTempConfig() {
        String configPath = application.getFilesDir().getAbsoluteFile() + "/config/v_sdk_config.json";
        String tempLocalInfo = readEncryptedFile(configPath);
        if (TextUtils.isEmpty(tempLocalInfo)) {
            return false;
        }
        AdConfigHelper.isVaChannel = parseTempConfig(tempLocalInfo);
        return AdConfigHelper.isVaChannel;
    }


    /**
     * Reads the encrypted va_sdk_config.json envelope: Gson maps it to PsMessage, whose data and
     * key go to AdSdk.decrypt, and the decrypted JSON is mapped to PsMessageData. Its adInfo
     * becomes localAdInfo only when every step yields a non-empty value; otherwise localAdInfo
     * stays empty.
     */
    private void loadLocalConfig(Builder builder) {
        String configPath = builder.application.getFilesDir().getAbsoluteFile() + "/config/va_sdk_config.json";
        String tempLocalInfo = readEncryptedFile(configPath);
        if (!TextUtils.isEmpty(tempLocalInfo)) {
            AdLog.logSecretDebug("GAD_Info", "Parse local config.");
            Gson gson = new Gson();
            PsMessage bean = gson.fromJson(tempLocalInfo, PsMessage.class);
            if (bean != null) {
                String data = bean.data;
                String key = bean.key;
                if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
                    try {
                        byte[] finalResultDecode = AdSdk.decrypt(data, key);
                        String decodeStr = new String(finalResultDecode);
                        if (!TextUtils.isEmpty(decodeStr)) {
                            PsMessageData dataBean = gson.fromJson(decodeStr, PsMessageData.class);
                            if (dataBean != null) {
                                String adInfo = dataBean.adInfo;
                                if (!TextUtils.isEmpty(adInfo)) {
                                    AdLog.logSecretDebug("GAD_Info", "Use local config.");
                                    this.localAdInfo = adInfo;
                                }
                            }
                        }
                    } catch (Exception e) {
                        String errorInfo = e.getMessage();
                        // Exceptions without a message are dropped silently.
                        if (!TextUtils.isEmpty(errorInfo)) {
                            AdLog.logError("GAD_Info", "Parse local config error! The error message = " + errorInfo);
                        }
                    }
                }
            }
        }
        // Athena is switched off before GameAnalytics starts; the test flag is set only when
        // builder.env is exactly "test", so a null env counts as non-test.
        AnalyticsConfig.enableAthena = false ;
        // 打点初始化
        boolean isTestEnv = "test".equals(builder.env);
        GameAnalytics.initTrack(new GameAnalytics.Builder(builder.application).setTest(isTestEnv));
    }

    /**
     * Main-looper handler that turns each posted state into one onStateChange call; the error text
     * is non-empty only for state 400.
     */
    private static final Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int state = msg.getData().getInt("state");
            // The listener is read once into a local so a concurrent setInitListener(null) cannot
            // clear it between the null check and the call.
            InitListener listener = initListener;
            if (listener != null) {
                listener.onStateChange(state, getErrorMessage(state));
            }
        }
    };

    /**
     * Synchronized so states are posted in the order they were set; each state is its own message.
     * States notified while no listener is set are not queued, but setInitListener replays the
     * current one.
     */
    private static synchronized void notifyState(int state) {
        if (initListener != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("state", state);
            msg.setData(bundle);
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Reads the five IDs with the key prefix for the current source; for a source other than 1, 2
     * or 3 the fields stay unchanged. A missing key throws JSONException after earlier fields have
     * already been assigned.
     */
    void applyAdUnitIds(JSONObject jsonObject) throws JSONException {
        int adSource = AdConfigHelper.getAdSource();
        if (adSource == 2) {
            bannerUnitId = jsonObject.getString("BannerUnitId");
            interstitialUnitId = jsonObject.getString("InterstitialUnitId");
            rewardUnitId = jsonObject.getString("RewardUnitId");
            nativeUnitId = jsonObject.getString("NativeUnitId");
            appOpenUnitId = jsonObject.getString("AppOpenUnitId");
        } else if (adSource == 3) {
            bannerUnitId = jsonObject.getString("TopOn_BannerUnitId");
            interstitialUnitId = jsonObject.getString("TopOn_InterstitialUnitId");
            rewardUnitId = jsonObject.getString("TopOn_RewardUnitId");
            nativeUnitId = jsonObject.getString("TopOn_NativeUnitId");
            appOpenUnitId = jsonObject.getString("TopOn_AppOpenUnitId");
        } else if (adSource == 1) {
            bannerUnitId = jsonObject.getString("HS_BannerUnitId");
            interstitialUnitId = jsonObject.getString("HS_InterstitialUnitId");
            rewardUnitId = jsonObject.getString("HS_RewardUnitId");
            nativeUnitId = jsonObject.getString("HS_NativeUnitId");
            appOpenUnitId = jsonObject.getString("HS_AppOpenUnitId");
        }
    }

    /**
     * Applies an override JSON string with the same env and channel rules as loadLocalGameConfig,
     * but a failure only returns false and never sets state 400. parseGameConfig may already have
     * changed appKey and appId before a later step throws.
     */
    private boolean parseTempConfig(String tempLocalInfo) {
        AdLog.logSecretDebug("GAD_SECRET", "Check temp path config file.");
        try {
            String env = GameCoreInitializer.get().env;
            if ("release".equals(env)) {
                env = "online";
            }
            JSONObject verObj = new JSONObject(tempLocalInfo);
            JSONObject conObj = verObj.getJSONObject(env);
            parseGameConfig(conObj);
            if ("online".equals(env)) {
                JSONObject ahaChannel = null;
                JSONArray array = conObj.getJSONArray("channel");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tempObj = array.getJSONObject(i);
                    if (tempObj.getString("name").equals("aha")) {
                        ahaChannel = tempObj;
                    }
                    if (tempObj.getString("name").equals(GameCoreInitializer.get().channel)) {
                        applyAdUnitIds(tempObj);
                        break;
                    } else {
                        if (TextUtils.isEmpty(bannerUnitId)) {
                            if (ahaChannel != null) {
                                applyAdUnitIds(ahaChannel);
                            }
                        }
                    }
                }
            } else {
                applyAdUnitIds(conObj);
            }
            return true;
        } catch (Exception e) {
            AdLog.logSecretDebug("GAD_SECRET", "Temp config parse error." +
                    "The error message = " + e.getMessage());
        }
        return false;
    }

    /**
     * -1 before init, 100 once init starts, 200 when config and ad source are both ready, 400 when
     * the bundled config fails.
     */
    private static volatile int initState = -1;

    static void setInitState(final int state) {
        initState = state;
        notifyState(state);
    }

    /**
     * Background path on SingleThreadPoolUtil: load config, queue the update request, send
     * tracking events, start the ad source, then decide completion. When loadAdConfig fails, state
     * 400 was already sent by loadLocalGameConfig.
     */
    private void startInitAsync() {
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AdLog.logDebug("GAD_Info", "Check and config sdk.");
                if (loadAdConfig(AdInitializer.this)) {
                    // The update request runs on the main handler about 1000 ms after config
                    // loaded.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 发起更新请求
                            AdUpdatePrompter.requestUpdate();
                        }
                    }, 1000);
                    String engineName = getEngineName();
                    new GameInfoEvent(engineName).track();
                    adSourceInit();
                    new SourceRequestEvent().init().track();
                    ChannelHelper.getChannel(TrackerHelper.getTracker(TrackerChannel.class));
                    StartupTracker.track();
                    // Whichever of this task and the network callback runs second completes init.
                    // If the MobileAds callback came first, the flag is already true and this
                    // branch sets 200; if this runs first, it sets the flag and waits. Source 3
                    // has no callback, so it completes here at once.
                    if (adConfigReady.getAndSet(true) || AdConfigHelper.getAdSource() == 3) {
                        reportLaunch(AdInitializer.this);
                        AdLog.logDebug("GAD_Info", "Init sdk config complete.");
                        setInitState(200);
                    } else {
                        AdLog.logDebug("GAD_Info", "Wait ad source load complete.");
                    }
                } else {
                    AdLog.logError("GAD_Info", "Init failed.Please check game_sdk_config.json file.");
                }
            }
        });
    }

    // set by whichever of the config load and the ad source init ends first; the second ends the init
    private static final AtomicBoolean adConfigReady = new AtomicBoolean(false);

    /**
     * Probes the classpath: the Cocos activity class first, then two Unity classes; the first
     * found wins, and "Other" is returned when none loads.
     */
    private String getEngineName() {
        String engineName = "Other";
        try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            engineName = "Cocos";
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("com.unity3d.player.UnityPlayer");
                engineName = "Unity";
            } catch (ClassNotFoundException e2) {
                try {
                    Class.forName("com.unity3d.player.UnityPlayerActivity");
                    engineName = "Unity";
                } catch (ClassNotFoundException e3) {

                }
            }
        }
        return engineName;
    }

    /**
     * Must run before anything calls GameCoreInitializer.get(), which parseGameConfig and the
     * config loaders do on the background thread.
     */
    private void initGameCore() {
        GameCoreInitializer.init(new GameCoreInitializer.Builder(application)
                .setDebuggable(debuggable)
                .setExecutor(executor)
                .setEnv(env)
                .setMainThreadHandler(mainHandler));
    }

    /**
     * Turns builder settings into fields: logging is on only when debuggable; env defaults to
     * "release" when null or empty, so setDebuggable(false) and no env both end up in release
     * mode.
     */
    private void applyBuilder(Builder builder) {
        this.application = builder.application;
        debuggable = builder.debuggable;
        AdLog.setEnabled(debuggable);
        executor = builder.executor != null ? builder.executor : AsyncTask.THREAD_POOL_EXECUTOR;
        totalSwitch = builder.totalSwitch;
        mainHandler = builder.mainThreadHandler;
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        String env = builder.env;
        if (TextUtils.isEmpty(env)) {
            env = "release";
        }
        if (!"release".equals(env)) {
            this.testDevice = true;
            AdLog.logError("GAD_Info", "Test mode!Please remember to switch to release when going online!");
        }
        this.env = env;
        if (builder.testDeviceIds != null && !builder.testDeviceIds.isEmpty()) {
            this.testDeviceIds = Collections.unmodifiableList(builder.testDeviceIds);
        } else {
            this.testDeviceIds = Collections.emptyList();
        }
    }

    /**
     * "appkey" is required and goes to GameCoreInitializer; the app ID key depends on the source,
     * and source 3 also needs "TopOn_app_key". The push keys are optional, but when "tpush_appid"
     * is present "tpush_appkey" must be too, or getString throws.
     */
    void parseGameConfig(JSONObject conObj) throws JSONException {
        GameCoreInitializer.get().appKey = conObj.getString("appkey");
        int adSource = AdConfigHelper.getAdSource();
        if (adSource == 2) {
            appId = conObj.getString("google_app_id");
        } else if (adSource == 3) {
            appId = conObj.getString("TopOn_app_id");
            topOnAppKey = conObj.getString("TopOn_app_key");
        } else if (adSource == 1) {
            appId = conObj.getString("HS_app_id");
        }
        if (conObj.has("tpush_appid")) {
            GameCoreInitializer.get().tpushAppId = conObj.getString("tpush_appid");
            GameCoreInitializer.get().tpushAppKey = conObj.getString("tpush_appkey");
        }
        AdLog.logDebug("GAD_Info", "Get the app key = " + GameCoreInitializer.get().appKey + ",appId = " + appId);
    }

    /**
     * Cloud wins when non-empty: ("a", "b") gives "b", while ("a", "") and ("a", null) give "a".
     */
    String chooseValue(String local, String cloud) {
        return !TextUtils.isEmpty(cloud) ? cloud : local;
    }


    /**
     * Returns "" when the file is missing or reading fails, the decrypted text on success, and
     * null when the content is empty or decryption throws; callers test with TextUtils.isEmpty,
     * which treats null and "" alike.
     */
    private String readEncryptedFile(String path) {
        File configFile = new File(path);
        if (!configFile.exists()) {
            return "";
        }
        try {
            FileInputStream fis = new FileInputStream(configFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators before Base64 decoding.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
            fis.close();
            String result = sb.toString();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // AES in CBC mode with PKCS5 padding, with key and IV taken as the UTF-8 bytes
                    // of fixed strings; CBC needs a 16-byte IV.
                    byte[] byteInfo = "YOUR_AES_KEY_16B".getBytes("UTF-8");
                    SecretKeySpec secretKeySpec = new SecretKeySpec(byteInfo, "AES");
                    AlgorithmParameterSpec paramSpec = new IvParameterSpec("qEH4*@wYVD$ju0PN".getBytes("UTF-8"));
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
                    byte[] finalResultDecode = cipher.doFinal(Base64.decode(result, Base64.DEFAULT));
                    return new String(finalResultDecode, "UTF-8");
                } catch (Exception e3) {
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return "";
        }
        return null;
    }
    

    /**
     * Set only when loading the bundled config fails.
     */
    private static String errorMessage = "";

    /**
     * Only state 400 carries a message; every other state gives "", so listeners see an empty
     * string for normal progress.
     */
    static String getErrorMessage(int state) {
        if (state == 400) {
            return errorMessage;
        }
        return "";
    }
}
