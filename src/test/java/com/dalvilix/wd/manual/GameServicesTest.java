/*
 * Drives a game's payment, Firebase event, analytics event, customer-service icon and permission
 * calls through the shared WdSDKWrapper singleton. Each test first passes the splash as a
 * returning player via startGame. Every pay callback is appended to calls as a string, so
 * assertions check both the order and the exact text. Billing answers are steered through static
 * test setters on BillingClient, and storeAsShipped restores them after each test because static
 * state outlives a single test. Because the wrapper is a singleton, paymentFailureBranches resets
 * its private fields by reflection so that it behaves like a fresh process.
 */
package com.dalvilix.wd.manual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.dalvilix.wd.BaseWdSDKWrapper;
import com.dalvilix.wd.grant.PermissionsResultAction;
import com.dalvilix.wd.listener.WPayListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldetor.tileconnectpuzzle.MainActivity;
import com.seldetor.tileconnectpuzzle.R;
import com.transsion.game.analytics.GameAnalytics;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 12-16 as a game calls them through WdSDKWrapper, from its main activity after the splash. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * One instance for all tests, so billing client, product details and pay listener left by one
     * test carry into the next unless reset.
     */
    private final WdSDKWrapper wrapper = WdSDKWrapper.getInstance();
    /**
     * Callbacks of payListener in arrival order; indexes count from the start of each test, since
     * JUnit makes a new test instance per method.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Turns each pay callback into one entry in calls; payCancel drops its message, so it is
     * matched on param alone.
     */
    private final WPayListener payListener = new WPayListener() {
        @Override
        public void initPaySuc(String productsJson) {
            calls.add("initPaySuc " + productsJson);
        }

        @Override
        public void initPayFailed(String msg) {
            calls.add("initPayFailed " + msg);
        }

        @Override
        public void paySuccess(int param, String quantity) {
            calls.add("paySuccess " + param + " " + quantity);
        }

        @Override
        public void payCancel(int param, String msg) {
            calls.add("payCancel " + param);
        }

        @Override
        public void payFailed(int param, String msg) {
            calls.add("payFailed " + param + " " + msg);
        }
    };

    /** A returning player (protocol agreed) opens the game: the splash inits the SDK's activity part, then the main activity. */
    private Activity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored agree_protocol of true skips the protocol dialog, so the splash goes straight
        // to init and its timer.
        app.getSharedPreferences("xiaomi_wd_sdk", Context.MODE_PRIVATE).edit().putBoolean("agree_protocol", true).commit();
        Robolectric.buildActivity(SplashAdActivity.class).setup();
        // Three seconds of main-looper time cover the splash's SPLASH_TIME of 3000 ms, after which
        // it has started the main activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Builds MainActivity from the very intent the splash started, as a real launch would.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void storeAsShipped() {
        // Puts back the defaults the other tests rely on: the purchase is cancelled by the user
        // with quantity 0, the connection answers OK and products are found.
        BillingClient.setTestPurchaseResponse(BillingClient.BillingResponseCode.USER_CANCELED, 0);
        BillingClient.setTestConnectionResponse(BillingClient.BillingResponseCode.OK);
        BillingClient.setTestProductsFound(true);
    }

    @Test
    public void paymentHandsProductsThenPaysAndConsumes() throws Exception {
        Activity game = startGame();
        // initPay connects and queries products asynchronously; only idling the main looper
        // delivers initPaySuc with the products as a JSON array.
        wrapper.initPay(game, payListener);
        ShadowLooper.idleMainLooper();
        // Strips the "initPaySuc " prefix to parse the product list handed to the game.
        JSONArray products = new JSONArray(calls.get(0).substring("initPaySuc ".length()));
        assertEquals("coins_100", products.getJSONObject(0).getString("productId"));
        assertEquals("coins_500", products.getJSONObject(1).getString("productId"));
        // The price reaches the game formatted with its currency sign.
        assertTrue(products.getJSONObject(1).getString("productPrice").startsWith("$"));

        // The next purchase answers OK with quantity 2, and the pay call's last argument, 7, comes
        // back as param, which gives "paySuccess 7 2".
        BillingClient.setTestPurchaseResponse(BillingClient.BillingResponseCode.OK, 2);
        wrapper.pay(game, "coins_500", "500 coins", 499, 7);
        ShadowLooper.idleMainLooper();
        assertEquals("paySuccess 7 2", calls.get(1)); // only after the purchase was consumed
        // Exactly two callbacks: no second success and no failure after the purchase is consumed.
        assertEquals(2, calls.size());
    }

    @Test
    public void paymentFailureBranches() throws Exception {
        Activity game = startGame();
        // a fresh process: nothing paid for yet
        for (String name : new String[] {"billingClient", "productDetails"}) {
            Field field = WdSDKWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(wrapper, null);
        }
        Field listener = BaseWdSDKWrapper.class.getDeclaredField("mPayListener");
        listener.setAccessible(true);
        listener.set(wrapper, null);

        // Param 1 is never reported, so calls stays empty, which the next assertion confirms.
        wrapper.pay(game, "coins_100", "100 coins", 99, 1); // before initPay: no listener to tell, nothing launched
        // With no products found, the query will fail, but only once the looper idles.
        BillingClient.setTestProductsFound(false);
        wrapper.initPay(game, payListener);
        wrapper.pay(game, "coins_100", "100 coins", 99, 2); // products not there yet: fails at once
        // The pay failure arrives synchronously, before the query's own failure, so it is the only
        // entry so far.
        assertEquals(Arrays.asList("payFailed 2 商品列表为空，无法调起支付"), calls);
        ShadowLooper.idleMainLooper();
        // Idling delivers the query failure as the second entry; the entry is also passed as the
        // assert message so a mismatch shows the real text.
        assertTrue(calls.get(1), calls.get(1).startsWith("initPayFailed queryProductDetailsAsync,查询产品失败：商品列表为空"));

        BillingClient.setTestProductsFound(true);
        // Connection code 3 surfaces in the initPayFailed text as the billing debug message
        // followed by ",code:3".
        BillingClient.setTestConnectionResponse(3); // BILLING_UNAVAILABLE
        wrapper.initPay(game, payListener);
        ShadowLooper.idleMainLooper();
        assertEquals("initPayFailed startConnection,谷歌支付连接失败：Billing service unavailable,code:3", calls.get(2));

        BillingClient.setTestConnectionResponse(BillingClient.BillingResponseCode.OK);
        // A third init, with the connection OK and products found, succeeds as the fourth entry.
        wrapper.initPay(game, payListener);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.get(3).startsWith("initPaySuc "));
        // coins_1000 is not among the queried products, so pay fails at once, without idling.
        wrapper.pay(game, "coins_1000", "1000 coins", 999, 3);
        assertEquals("payFailed 3 没有找到相应的产品id的产品，无法调起支付", calls.get(4));
        // USER_CANCELED, the answer that storeAsShipped restores, maps to payCancel rather than
        // payFailed.
        wrapper.pay(game, "coins_100", "100 coins", 99, 4); // the store's own answer: unpaid
        ShadowLooper.idleMainLooper();
        assertEquals("payCancel 4", calls.get(5));
        // Any other non-OK code, here 6, maps to payFailed with the code and message in its text.
        BillingClient.setTestPurchaseResponse(6, 0); // ERROR
        wrapper.pay(game, "coins_100", "100 coins", 99, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("payFailed 5 支付失败：code=6,msg=Purchase not paid", calls.get(6));

        // Removing PRODUCT_IDS from the manifest meta-data makes init fail even after a successful
        // connection.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("PRODUCT_IDS");
        wrapper.initPay(game, payListener);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.get(7), calls.get(7).startsWith("initPayFailed startConnection,谷歌支付连接成功，但是未在AndroidManifest中配置PRODUCT_IDS"));
        // Eight callbacks in all: one for each pay or init attempt, except the pay made before
        // initPay, which had no listener to tell.
        assertEquals(8, calls.size());
    }

    @Test
    public void firebaseEventLogsSelectContent() {
        startGame();
        // The three arguments become ITEM_ID, ITEM_NAME and CONTENT_TYPE of a SELECT_CONTENT
        // event.
        wrapper.firebaseEvent("level_5", "Level 5 cleared", "level");
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getLoggedEvents();
        // Takes the last logged event, since startup may have logged others before it.
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, event.first);
        assertEquals("level_5", event.second.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Level 5 cleared", event.second.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("level", event.second.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
    }

    @Test
    public void reportEventReachesGameAnalyticsAsTheSdkOwnEventsDo() throws Exception {
        startGame();
        // The three arguments land in the tracked bundle under target, action and value.
        wrapper.reportEvent("level", "finish", "5");
        List<Bundle> events = GameAnalytics.getTrackedEvents();
        Bundle event = events.get(events.size() - 1);
        assertEquals(Arrays.asList("level", "finish", "5"),
                Arrays.asList(event.getString("target"), event.getString("action"), event.getString("value")));

        // the ad SDK's startup event, tracked on its init thread with the common params
        Bundle startup = null;
        // The startup event is tracked off the main thread, so this polls up to 50 times, 100 ms
        // apart (about 5 s), and stops as soon as it is found.
        for (int i = 0; i < 50 && startup == null; i++) {
            for (Bundle e : GameAnalytics.getTrackedEvents()) {
                if ("startup".equals(e.getString("action"))) {
                    startup = e;
                }
            }
            Thread.sleep(startup == null ? 100 : 0);
        }
        assertNotNull(startup);
        // Checks that the common params were attached to the SDK's own event.
        assertEquals("gad_test_appkey", startup.getString("app_key"));
        assertEquals("aha", startup.getString("channel"));
    }

    @Test
    public void customerServiceIconShowsItsDialog() {
        Activity game = startGame();
        FrameLayout content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // The icon is added as the next child of the content frame, so its index is the child
        // count read beforehand.
        wrapper.showCustomerService(game);
        ImageView icon = (ImageView) content.getChildAt(before);
        assertNotNull(icon.getDrawable());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // Margins in the order top, bottom, left, right: 20 px at the top and left, none at the
        // bottom and right.
        assertEquals(Arrays.asList(20, 0, 20, 0),
                Arrays.asList(params.topMargin, params.bottomMargin, params.leftMargin, params.rightMargin));

        // Clicking the icon opens an AlertDialog whose message is the customer_service_content
        // string.
        icon.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.customer_service_content), shadowOf(dialog).getMessage().toString());
    }

    /** Android answers a second request while the first is on screen with empty arrays: a cancellation, not a grant. */
    @Test
    public void permissionsNotGrantedAreAskedAndTheResultHandedBack() {
        Activity game = startGame();
        // INTERNET is granted first, yet getPermissionsArrays still lists both permissions, so it
        // returns the configured list and not just the missing ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertArrayEquals(new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE},
                wrapper.getPermissionsArrays());

        final List<String> results = new ArrayList<>();
        PermissionsResultAction action = new PermissionsResultAction() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(String permission) {
                results.add("denied " + permission);
            }
        };
        // Only ACCESS_NETWORK_STATE, the one not yet granted, is actually requested.
        wrapper.getPermissions(game, action);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_NETWORK_STATE}, request.requestedPermissions);
        // Robolectric records the request as an activity started for result; its intent is kept so
        // the request can be answered later.
        Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
        // A second call while the first request is pending reports nothing yet; after the single
        // denial, both calls get onDenied, hence the two identical entries.
        wrapper.getPermissions(game, action);
        assertEquals(0, results.size());

        // Answers with RESULT_OK, the requested names and one DENIED result, the form the
        // platform's request-permissions screen returns.
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        String denied = "denied " + Manifest.permission.ACCESS_NETWORK_STATE;
        assertEquals(Arrays.asList(denied, denied), results);
    }
}
