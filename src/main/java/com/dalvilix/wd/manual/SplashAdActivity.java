/*
 * Runs the manual splash screen. On first launch it shows ProtocolDialog and continues only once
 * the user agrees, storing that choice in shared preferences so later launches skip the dialog.
 * After consent it calls WD.initActivity, and when that reports back, it waits SPLASH_TIME ms
 * before moving on. Refusing ends every activity in the task and exits the process. Moving on
 * opens the main page unless the screen was started with showSplashByInvoke true, and finishes the
 * screen either way.
 */
package com.dalvilix.wd.manual;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.LogUtils;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.utils.SharedPrefsUtils;
import com.dalvilix.wd.BaseSplashAdActivity;
import com.dalvilix.wd.listener.WInitListener;
import com.dalvilix.wd.platform.WD;

public class SplashAdActivity extends BaseSplashAdActivity {
    private static final String TAG="SplashAdActivity";
    private boolean mShowSplashByInvoke=false;
    boolean isDialogShowing;
    ProtocolDialog protocolDialog;
    /**
     * Holds the delayed jump; onDestroy clears it, so the jump cannot fire after the activity is
     * gone.
     */
    private final Handler splashHandler = new Handler();

    private void showPrivacy(){
        LogUtils.e(TAG,"需要展示隐私协议");
        isDialogShowing=true;
        // The dialog is built once; a repeat call just shows it again, with its listeners already
        // set.
        if (protocolDialog==null) {
            protocolDialog = new ProtocolDialog(this);
            protocolDialog.setCanceledOnTouchOutside(false);
            protocolDialog.setCancelable(false);
            protocolDialog.refuseListener = new ProtocolDialog.RefuseListener() {
                @Override
                public void onRefuse() {
                    isDialogShowing=false;
                    finishAffinity();
                    LogUtils.e(TAG,"不同意隐私协议，退出游戏");
                    AppUtils.exitGameProcess(SplashAdActivity.this);
                }
            };
            protocolDialog.agreeListener = new ProtocolDialog.AgreeListener() {
                @Override
                public void onAgree() {
                    isDialogShowing=false;
                    LogUtils.e(TAG,"用户点击同意隐私政策上报同意隐私");
                    // Saving the flag here makes onCreate skip the dialog on the next launch.
                    SharedPrefsUtils.put(SplashAdActivity.this, "xiaomi_wd_sdk", "agree_protocol", Boolean.TRUE);
                    protocolDialog.dismiss();
                    initActivity(true);
                }
            };
            protocolDialog.setCanceledOnTouchOutside(false);
            protocolDialog.show();
            Window dialogWindow = protocolDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            // The window size is set after show. The width is the screen width minus 200 px, so a
            // 1080 px screen gives 880.
            dialogWindow.setLayout(this.getResources().getDisplayMetrics().widthPixels-200, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        }else{
            protocolDialog.show();
        }

    }

    final void initActivity(final boolean showSplash){
        LogUtils.e(TAG,"initActivity");
        WD.initActivity(this, showSplash, new WInitListener() {
            @Override
            public void onInit(int code, String msg) {
                LogUtils.e(TAG,msg);
                String splashTimeValue = AppUtils.getApplicationMetaData(SplashAdActivity.this, "SPLASH_TIME");
                long splashTime;
                // Missing meta-data, or the literal 'null', falls back to 6000 ms. Otherwise the
                // value is parsed as ms, so '3000' waits 3 s.
                if (TextUtils.isEmpty(splashTimeValue) || TextUtils.equals("null", splashTimeValue)) {
                    splashTime = 6000;
                    // 默认6秒
                } else {
                    splashTime = Long.parseLong(splashTimeValue);
                }
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jump2NextPage();
                    }
                }, splashTime);
            }
        });
    }

    private void jump2NextPage(){
        // When the splash was started with showSplashByInvoke true, no main page is opened and the
        // activity just finishes.
        if (!mShowSplashByInvoke) {
            LogUtils.e(TAG,"jump2NextPage---if");
            jump2MainPage();
        }else{
            LogUtils.e(TAG,"jump2NextPage---else");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Launches the splash from a running activity; the flag decides in jump2NextPage whether the
     * main page opens afterwards.
     */
    public static void start(Activity activity,boolean showSplashByInvoke){
        Intent intent = new Intent(activity, SplashAdActivity.class);
        intent.putExtra("showSplashByInvoke", showSplashByInvoke);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(getApplicationContext(), "pld_manual_activity_splash"));

        // If the task was brought to the front rather than freshly started, this extra instance
        // finishes at once, so the splash does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        mShowSplashByInvoke=getIntent().getBooleanExtra("showSplashByInvoke", false);
        LogUtils.e(TAG,"mShowSplashByInvoke:"+mShowSplashByInvoke);

        // A missing agree flag reads as false, so the dialog is shown until the user has agreed
        // once.
        if (Boolean.TRUE.equals(SharedPrefsUtils.get(this, "xiaomi_wd_sdk", "agree_protocol", Boolean.FALSE))) {
            initActivity(true);
        } else {
            showPrivacy();
        }

    }

}
