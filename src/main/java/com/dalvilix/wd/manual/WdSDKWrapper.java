/*
 * Connects the BaseWdSDKWrapper contract to concrete ad, analytics, permission and Google Play
 * Billing calls, exposed through a lazily created singleton. Each ad getter builds a wrapper
 * object, attaches the caller's listener and calls initAd before returning it. Payment runs in a
 * fixed order: initPay creates the BillingClient and connects. A successful connection queries the
 * ids from the PRODUCT_IDS meta-data, and only a non-empty query result fills productDetails so
 * that pay can start a purchase. Completed purchases are consumed before paySuccess is reported,
 * and mParam carries the param of the latest pay call into those asynchronous callbacks.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.wd.BaseWdSDKWrapper;
import com.dalvilix.wd.grant.PermissionsManager;
import com.dalvilix.wd.grant.PermissionsResultAction;
import com.dalvilix.wd.listener.WBaseListener;
import com.dalvilix.wd.listener.WInitListener;
import com.dalvilix.wd.listener.WPayListener;
import com.dalvilix.wd.wrapper.BannerWrapper;
import com.dalvilix.wd.wrapper.InterstitialWrapper;
import com.dalvilix.wd.wrapper.PatchWrapper;
import com.dalvilix.wd.wrapper.RewardVideoWrapper;
import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.InitListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual接入方式的SDK，需要继承BaseWdSDKWrapper，并实现相关抽象方法，如上传事件、激励视频等方法。
 **/
public class WdSDKWrapper extends BaseWdSDKWrapper {

    private static final String TAG = "WdSDKWrapper";
    public static final String MANUAL_WD_SDK_VERSION = "1.2";

    /**
     * Created in initPay. pay refuses to start while it is still null, but consumerProduct and
     * queryProducts use it without checking.
     */
    private BillingClient billingClient;
    /**
     * Null until the query in queryProducts succeeds with at least one item; pay looks products up
     * here by id.
     */
    private List<ProductDetails> productDetails;
    /**
     * The param of the most recent pay call, reported by every later purchase, consume and failure
     * callback. A second pay before the first finishes makes both report the newer value.
     */
    private int mParam;

    /**
     * Reads the holder's field, so the instance is created on first access of SingletonHolder, and
     * class initialization guarantees a single instance across threads.
     */
    public static WdSDKWrapper getInstance() {
        LogUtils.e(TAG, "WdSDKWrapper getInstance");
        return WdSDKWrapper.SingletonHolder.instance;
    }

    @Override
    public BannerWrapper getBannerWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        BannerWrapper bannerManager;
        // Types prefixed with "Float_" get a FloatAdManager, e.g. "Float_main"; any other type,
        // e.g. "bottom", gets a BannerAd. Both branches turn an empty openId into null before
        // construction.
        if (type.startsWith("Float_")) {
            if (TextUtils.isEmpty(openId)) {
                LogUtils.e(TAG, "请设置'Banner广告'的openId");
                openId = null;
            }
            bannerManager = new FloatAdManager(activity, type, openId, param, extra);
            bannerManager.setAdListener(listener);
            bannerManager.initAd();
        } else {
            if (TextUtils.isEmpty(openId)) {
                LogUtils.e(TAG, "请设置'Banner广告'的openId");
                openId = null;
            }
            bannerManager = new BannerAd(activity, type, openId, param, extra);
            bannerManager.setAdListener(listener);
            bannerManager.initAd();
        }
        return bannerManager;
    }

    @Override
    public InterstitialWrapper getInterstitialWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        LogUtils.e(TAG, "getInterstitialWrapper---'插屏广告'");
        // An empty or null openId is logged and passed on as null, as in the banner and reward
        // video getters.
        if (TextUtils.isEmpty(openId)) {
            LogUtils.e(TAG, "请设置'插屏广告'的openId");
            openId = null;
        }
        final InterstitialAdManager interstitialAdManager = new InterstitialAdManager(activity, type, openId, param, extra);
        interstitialAdManager.setAdListener(listener);
        interstitialAdManager.initAd();
        return interstitialAdManager;
    }

    @Override
    public BannerWrapper getNativeBannerWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        // Native variants pack their arguments into a holder object. When openId is empty, its
        // field is left unassigned rather than explicitly set to null.
        NativeBannerManager.BannerArgs args = new NativeBannerManager.BannerArgs();
        args.activity = activity;
        args.type = type;
        args.param = param;
        args.extra = extra;
        if (!TextUtils.isEmpty(openId)) {
            args.openId = openId;
        } else {
            LogUtils.e(TAG, "请设置'原生Banner广告'的openId");
        }
        NativeBannerManager bannerManager = new NativeBannerManager(args);
        bannerManager.setAdListener(listener);
        bannerManager.initAd();
        return bannerManager;

    }

    @Override
    public InterstitialWrapper getNativeInterstitialWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        // Same packing as the native banner; an empty openId only produces a log line.
        NativeInterstitial.InitParams initParams = new NativeInterstitial.InitParams();
        initParams.activity = activity;
        initParams.type = type;
        initParams.param = param;
        initParams.extra = extra;
        if (!TextUtils.isEmpty(openId)) {
            initParams.openId = openId;
        } else {
            LogUtils.e(TAG, "请设置'原生插屏广告'的openId");

        }
        NativeInterstitial nativeInterstitial = new NativeInterstitial(initParams);
        nativeInterstitial.setAdListener(listener);
        nativeInterstitial.initAd();
        return nativeInterstitial;
    }

    @Override
    public PatchWrapper getNativePatchWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        // Same packing again for the patch ad, with openId assigned only when non-empty.
        NativePatchManager.PatchParams patchParams = new NativePatchManager.PatchParams();
        patchParams.activity = activity;
        patchParams.type = type;
        patchParams.param = param;
        patchParams.extra = extra;
        if (!TextUtils.isEmpty(openId)) {
            patchParams.openId = openId;

        } else {
            LogUtils.e(TAG, "请设置'原生贴片广告'的openId");

        }

        NativePatchManager nativePatchManager = new NativePatchManager(patchParams);
        nativePatchManager.setAdListener(listener);
        nativePatchManager.initAd();
        return nativePatchManager;
    }

    @Override
    public RewardVideoWrapper getRewardVideoWrapper(Activity activity, String type, String openId, int extra, int param, WBaseListener listener) {
        // An empty openId is replaced by null before the RewardVideoAd is built.
        if (TextUtils.isEmpty(openId)) {
            openId = null;
            LogUtils.e(TAG, "请设置'激励视频'的openId");
        }
        RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, type, openId, param, extra);
        rewardVideoAd.setAdListener(listener);
        rewardVideoAd.initAd();

        return rewardVideoAd;
    }

    /**
     * Private so that the only instance is the one created by SingletonHolder.
     */
    private WdSDKWrapper() {
    }

    public static class SingletonHolder {
        public static final WdSDKWrapper instance = new WdSDKWrapper();
    }

    /**
     * 预加载开屏广告
     */
    private void preInitOpenAd() {
        // Asks AdHelper to load the app-open ad. Both outcomes are only logged, and nothing here
        // retries a failed load.
        AdHelper.showAppOpen(3, new GameAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int code, String message) {
                LogUtils.e(TAG, "onAdFailedToLoad 开屏广告预加载失败：" + code + "," + message);
            }

            @Override
            public void onAdLoaded() {
                LogUtils.e(TAG, "onAdLoaded 开屏广告预加载成功");
            }
        });
    }

    @Override
    public void firebaseEvent(String eventId, String eventDesc, String eventType) {
        LogUtils.e(TAG, "firebaseEvent,eventId=" + eventId + ",eventDesc=" + eventDesc + ",eventType=" + eventType);
        // Every event is logged as Firebase's SELECT_CONTENT, with the three arguments carried as
        // item id, item name and content type. mContext must already be set by the base class.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventDesc);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventType);
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void getPermissions(Activity activity, PermissionsResultAction permissionsResultAction) {
        try {
            LogUtils.e(TAG, "getPermissions");
            // The permission list comes from getPermissionsArrays. Any exception thrown while
            // requesting is logged and swallowed rather than reported to the caller.
            PermissionsManager.getInstance()
                    .requestPermissionsIfNecessaryForResult(activity, getPermissionsArrays(), permissionsResultAction);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPermissions---Exception:", e);
        }
    }

    @Override
    public String[] getPermissionsArrays() {
        LogUtils.e(TAG, "getPermissionsArrays");
        // Wraps the array from AppUtils and copies it into a new array of the same size, then logs
        // each entry. An empty array is returned with nothing logged.
        List<String> requestPermissionArray = Arrays.asList(AppUtils.getPermissionArray(mContext));
        String[] requestPermissions = new String[requestPermissionArray.size()];
        requestPermissionArray.toArray(requestPermissions);
        if (requestPermissionArray.size() > 0) {
            for (String permission : requestPermissionArray) {
                LogUtils.e(TAG, "项目中请求了如下权限：" + permission);
            }
        }
        return requestPermissions;
    }

    @Override
    public String getSdkVersion() {
        // Returns a fixed string that is separate from MANUAL_WD_SDK_VERSION.
        return "3.45.1.2";
    }

    @Override
    public String getSomeData() {
        // This hook and getWaterFallSetting both return null here.
        return null;
    }

    @Override
    public String getWaterFallSetting(int type, String tStatement) {
        return null;
    }

    @Override
    public void initPay(Activity activity, WPayListener wPayListener) {
        LogUtils.e(TAG, "initPay");
        // Stored before the client is built because every billing callback below reports through
        // this listener.
        mPayListener = wPayListener;
        //获得BillingClient的实例
        billingClient = BillingClient.newBuilder(activity)
                //这个做为支付的回调函数，支付完成后回调onPurchasesUpdated来收货
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        LogUtils.e(TAG, "onPurchasesUpdated：code=" + code + ",msg=" + msg);
                        // An OK code with a purchase list consumes each purchase, and paySuccess
                        // follows later, once per purchase. An OK code with a null list falls
                        // through to the failure branch, as does every code other than
                        // USER_CANCELED.
                        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                            //已经支付成功了，需要把这个订单消耗掉
                            LogUtils.e(TAG, "支付成功，开始消费这个支付");
                            for (Purchase purchase : purchases) {
                                consumerProduct(purchase);
                            }
                        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                            //支付取消了
                            LogUtils.e(TAG, "用户取消支付");
                            mPayListener.payCancel(mParam, "用户取消支付");
                        } else {
                            //支付失败了
                            LogUtils.e(TAG, "支付失败：code=" + code + ",msg=" + msg);
                            mPayListener.payFailed(mParam, "支付失败：code=" + code + ",msg=" + msg);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();


        //这个用来建立程序和谷歌的支付连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported as an init failure, and this method does not
                // reconnect.
                LogUtils.e(TAG, "startConnection，谷歌支付连接失败：onBillingServiceDisconnected");
                mPayListener.initPayFailed("startConnection，谷歌支付连接失败：onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                LogUtils.e(TAG, "onBillingSetupFinished：code=" + code + ",msg=" + msg);
                // Only an OK setup leads on to the product query, so initPaySuc is never reported
                // without a successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //获得AndroidManifest.xml的meta-data信息
                    Context context = activity.getApplicationContext();
                    // PRODUCT_IDS is a comma-separated list in the manifest meta-data. An empty
                    // value or the literal text "null" counts as missing.
                    String productIds = AppUtils.getApplicationMetaData(context, "PRODUCT_IDS");
                    if (!TextUtils.isEmpty(productIds) && !TextUtils.equals(productIds, "null")) {
                        queryProducts(productIds);
                    } else {
                        mPayListener.initPayFailed("startConnection,谷歌支付连接成功，但是未在AndroidManifest中配置PRODUCT_IDS，无法查询商品信息");
                        LogUtils.e(TAG, "startConnection,谷歌支付连接成功，但是未在AndroidManifest中配置PRODUCT_IDS，无法查询商品信息");
                    }

                } else {
                    //连接失败了
                    mPayListener.initPayFailed("startConnection,谷歌支付连接失败：" + msg + ",code:" + code);
                    LogUtils.e(TAG, "startConnection,谷歌支付连接失败：" + msg + ",code:" + code);
                }
            }
        });
    }

    @Override
    public void initSDKActivity() {
        LogUtils.e(TAG, "initSDKActivity");
        // The listener is read into a local and null-checked, so this works even when no init
        // listener was registered. Code 101 is what it reports as success.
        WInitListener initListener = mInitListener;
        if (initListener != null) {
            initListener.onInit(101, "初始化成功");
        }
        mHasInitActivity = true;
    }

    @Override
    public void initSDKApplication(Application application, boolean debug) {
        // The flag is set first, before CoreUtil and the ad initializer run.
        mHasInitApplication = true;
        CoreUtil.init(application);
        //读取测试设备id（当前未使用）
        String testDeviceId = AppUtils.getApplicationMetaData(mContext, "manual_TestDeviceId");
        if (!TextUtils.isEmpty(testDeviceId)) {
            "null".equals(testDeviceId);
        }
        // Configured with debugging off, the release environment and the total switch on, whatever
        // the debug argument says.
        AdInitializer.init(new AdInitializer.Builder(application)
                .setDebuggable(false)
                .setEnv("release")
                .setTotalSwitch(true));
        // State 200 triggers preloading of the app-open ad and state 400 is logged; any other
        // state is ignored.
        AdInitializer.setInitListener(new InitListener() {
            @Override
            public void onStateChange(int state, String message) {
                //200：初始化成功，400：初始化失败
                if (state == 200) {
                    LogUtils.e(TAG, "初始化成功，推荐在这里预加载插屏和激励广告等");
                    preInitOpenAd();
                } else if (state == 400) {
                    LogUtils.e(TAG, "初始化失败，失败原因=" + message);
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {

    }

    /**
     * Releases each ad kind in turn: banner, both interstitials, reward video, native banner and
     * native interstitial.
     */
    @Override
    public void onDestroy(Activity activity) {
        //完全退出游戏请销毁所有广告
        /**
         * 'Banner广告'
         */
        onBannerDestroy(activity);

        /**
         * '插屏广告'
         */
        onInterstitialAdDestroy(activity);
        /**
         * '插屏广告2'
         */
        onInterstitialAd2Destroy(activity);
        /**
         * '激励视频'
         */
        onRewardVideoDestroy(activity);

        /**
         * '原生'
         */
        onNativeBannerDestroy(activity);

        /**
         * '原生插屏'
         */
        onNativeInterstitialAdDestroy(activity);

    }

    /**
     * Only logs; no cleanup happens here.
     */
    @Override
    public void onQuitGame(Activity activity) {
        LogUtils.e(TAG, "onQuitGame");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's result arrays to PermissionsManager, which made the request in
        // getPermissions. requestCode is not used.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 谷歌支付
     *
     * @param productId  商品id，与AndroidManifest中的（PRODUCT_IDS配置的商品id）
     * @param productDesc 商品描述
     * @param amount 商品的价格
     */
    @Override
    public void pay(Activity activity, String productId, String productDesc, int amount, int param) {
        LogUtils.e(TAG, "pay---productName:" + productId + ", productDesc:" + productDesc + ", amount:" + amount + ", param:" + param);
        LogUtils.e(TAG, "pay，productId=" + productId);
        // Recorded before any check, so even the early failures below report this call's param.
        mParam = param;
        // Products exist only after initPay's query has succeeded. Calling pay earlier fails here
        // with payFailed and never reaches the billing client.
        if (productDetails == null || productDetails.size() == 0) {
            LogUtils.e(TAG, "pay，商品列表为空，无法调起支付");
            if (mPayListener != null) {
                mPayListener.payFailed(mParam, "商品列表为空，无法调起支付");
            }
            return;
        }
        // When mPayListener is null, nothing is reported at all and the method just returns.
        if (billingClient == null || mPayListener == null) {
            LogUtils.e(TAG, "pay，未初始化，无法调起支付");
            if (mPayListener != null) {
                mPayListener.payFailed(mParam, "未初始化，无法调起支付");
            }
            return;
        }
        ProductDetails product = null;
        // Scans the whole list without stopping, so if two entries shared an id the later one
        // would be chosen. For example, productId "gem_10" matches the entry whose getProductId()
        // is "gem_10".
        for (ProductDetails productDetail : productDetails) {
            if (TextUtils.equals(productId, productDetail.getProductId())) {
                product = productDetail;
            }
        }
        if (product == null) {
            LogUtils.e(TAG, "没有找到相应的产品id的产品，无法调起支付");
            if (mPayListener != null) {
                mPayListener.payFailed(mParam, "没有找到相应的产品id的产品，无法调起支付");
            }
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // A single-product flow with no offer token set; the products were queried as INAPP in
        // queryProducts.
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product)
                .build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        int code = result.getResponseCode();
        String message = result.getDebugMessage();
        // OK here only means the purchase screen opened. The outcome arrives later through
        // onPurchasesUpdated in initPay.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //如果成功了，会调到上面定义的回调函数里面
            LogUtils.e(TAG, "调起谷歌支付成功");
        } else {
            LogUtils.e(TAG, "调起谷歌支付失败：" + message + ",code:" + code);
            if (mPayListener != null) {
                mPayListener.payFailed(mParam, "调起谷歌支付失败：" + message + ",code:" + code);
            }
        }
    }

    /**
     * 消费已购买的商品
     *
     * @param purchase 支付成功的商品对象
     */
    private void consumerProduct(Purchase purchase) {
        // Consuming by purchase token lets the same one-time product be bought again, and the
        // reward is granted only once consumption succeeds.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消费成功了
                    int quantity = purchase.getQuantity();//获得消耗品的数量
                    // A reported quantity of 0 is treated as 1, so paySuccess receives at least
                    // "1". A quantity of 3 is passed as the string "3".
                    if (quantity == 0) {
                        quantity = 1;
                    }
                    //交付商品，需要按照支付的个数交付对应数量的道具
                    mPayListener.paySuccess(mParam, quantity + "");
                    LogUtils.e(TAG, "支付成功并且已消费");
                    LogUtils.e(TAG, "onConsumeResponse：code=" + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage());


                } else {
                    //支付成功但是消费失败
                    mPayListener.payFailed(mParam, "支付成功但是消费失败，3个工作日内会自动退款");
                    LogUtils.e(TAG, "onConsumeResponse,消费商品失败：" + billingResult.getDebugMessage() + ",code:" + billingResult.getResponseCode());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 查询这些商品 productIds 是配置的商品id的字符串，使用","分隔。
     * 查询商品的回调函数为 'onProductDetailsResponse'
     *
     * @param productIds 商品id的字符串，使用","分隔
     */
    private void queryProducts(String productIds) {
        LogUtils.e(TAG, "queryProducts,productIds=" + productIds);
        // Each comma-separated piece becomes one INAPP product query, e.g. "gem_10,gem_50" yields
        // two entries in productList. A value with no comma yields one entry.
        String[] split = productIds.split(",");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String s : split) {
            QueryProductDetailsParams.Product productQuery = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(s)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(productQuery);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        ProductDetailsResponseListener queryProductListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                int code = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                LogUtils.e(TAG, "onProductDetailsResponse,code：" + code + ",msg=" + msg);
                // Only an OK result with a non-empty list replaces productDetails and reports
                // initPaySuc with the JSON from getProductsJson. An empty list or a non-OK code
                // reports initPayFailed and leaves productDetails as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //查询成功，list中就是查询到的产品的列表。
                    int size = list.size();
                    if (size > 0) {
                        productDetails = list;
                        //支付初始化成功了，可以调起支付了
                        String productsJson = getProductsJson(list);
                        LogUtils.e(TAG, "查询产品成功,productsJson：" + productsJson);
                        mPayListener.initPaySuc(productsJson);

                    } else {
                        mPayListener.initPayFailed("queryProductDetailsAsync,查询产品失败：商品列表为空，请在谷歌支付后台配置商品列表");
                        LogUtils.e(TAG, "queryProductDetailsAsync,查询产品失败：商品列表为空，请在谷歌支付后台配置商品列表");
                    }
                } else {
                    mPayListener.initPayFailed("queryProductDetailsAsync,查询产品失败：" + msg + ",code:" + code);
                    LogUtils.e(TAG, "queryProductDetailsAsync,查询商品失败：" + msg + ",code:" + code);
                }
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, queryProductListener);
    }

    /**
     * Builds one JSON object per product with id, name, type, description and title. productPrice
     * is added only when one-time offer details exist. A JSONException drops just that product
     * from the array.
     */
    private String getProductsJson(List<ProductDetails> list) {
        //将List转为json
        JSONArray jsonArray = new JSONArray();
        for (ProductDetails product : list) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", product.getProductId());
                jsonObject.put("productName", product.getName());
                jsonObject.put("productType", product.getProductType());
                jsonObject.put("productDescription", product.getDescription());
                jsonObject.put("productTitle", product.getTitle());
                if (product.getOneTimePurchaseOfferDetails() != null) {
                    jsonObject.put("productPrice", product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String productsJson = jsonArray.toString();
        return productsJson;
    }

    @Override
    public void reportEvent(String target, String action, String value) {
        // Passes the three strings straight to GameAnalytics.tracker.
        GameAnalytics.tracker(target, action, value);
    }

    @Override
    public void setPersonalizedAd(boolean flag) {

    }

    @Override
    public void showCustomerService(Activity activity) {
        // The icon is a 30dp square added on top of the activity's content FrameLayout.
        FrameLayout contentParent = activity.findViewById(android.R.id.content);

        //开发者可以自定义客服图标，然后在添加点击事件，调起客服界面
        FrameLayout.LayoutParams serviceLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(activity, 30),
                DensityUtils.dp2px(activity, 30));

        // Expected to hold four comma-separated integers in top, bottom, left, right order.
        String customerServiceLocation = AppUtils.getApplicationMetaData(mContext, "CUSTOMER_SERVICE_LOCATION");

        if (!TextUtils.isEmpty(customerServiceLocation)) {
            String[] split = customerServiceLocation.split(",");
            // With exactly four parts the values become raw pixel margins, not dp, and no gravity
            // is set. For example, "20,0,40,0" gives topMargin 20 and leftMargin 40.
            // Integer.parseInt throws NumberFormatException on any non-numeric part.
            if (split.length == 4) {
                //上
                int top = Integer.parseInt(split[0]);
                //下
                int bottom = Integer.parseInt(split[1]);
                //左
                int left = Integer.parseInt(split[2]);
                //右
                int right = Integer.parseInt(split[3]);
                serviceLayoutParams.topMargin = top;
                serviceLayoutParams.bottomMargin = bottom;
                serviceLayoutParams.leftMargin = left;
                serviceLayoutParams.rightMargin = right;
            } else {
                // Any other count, e.g. "20,40", falls back to the same placement used when the
                // value is empty: top-left with 10dp top and left margins.
                LogUtils.e(TAG, "客服位置设置错误,显示默认位置，请按照0,0，0,0的格式设置上下左右边距");
                serviceLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                serviceLayoutParams.topMargin = DensityUtils.dp2px(activity, 10);
                serviceLayoutParams.leftMargin = DensityUtils.dp2px(activity, 10);
            }
        } else {
            serviceLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            serviceLayoutParams.topMargin = DensityUtils.dp2px(activity, 10);
            serviceLayoutParams.leftMargin = DensityUtils.dp2px(activity, 10);
        }

        ImageView contentView = new ImageView(activity);
        // The drawable is looked up by the name customer_service at runtime. Each call of this
        // method adds another icon.
        contentView.setImageResource(ResourceUtils.getDrawableId(activity, "customer_service"));
        contentView.setLayoutParams(serviceLayoutParams);
        contentParent.addView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentString = "";
                // A string resource named customer_service_content replaces the built-in text. A
                // lookup result of 0 means no such resource, so the fallback text is shown.
                int contentId = ResourceUtils.getStringId(activity, "customer_service_content");
                if (contentId == 0) {
                    contentString = "游戏中遇到任何问题，请通过官方客服邮箱service@mail.example或者官方QQ10001联系我们哦~";
                } else {
                    contentString = activity.getString(contentId);
                }
                // Built on each click; being cancelable, it closes on a back press.
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("客服中心")//标题
                        .setMessage(contentString)
                        .setCancelable(true).create();
                alertDialog.show();
            }
        });
    }

    /**
     * Does nothing here, as do onCreate and setPersonalizedAd.
     */
    @Override
    public void jump2Market(Activity activity) {

    }

}
