/*
 * Declares the account operations that a platform implementation supplies. These cover login
 * state, login, logout and real-name checks, which report back through WAccountListener callbacks.
 * They also cover customer service, data reporting, quitting, the privacy dialog and a
 * personalized-ad switch. Most calls take the current Activity, and their results arrive through
 * listeners rather than return values.
 */
package com.dalvilix.wd.account;

import android.app.Activity;

import com.dalvilix.wd.listener.WAccountListener;

public interface AccountApi {

    /**
     * 判断用户是否登录
     */
    boolean isLogin();

    /**
     * 登录
     */
    void login(Activity activity, WAccountListener.LoginListener listener);

    /**
     * 注销
     */
    void logout(Activity activity, WAccountListener.LogoutListener listener);

    /**
     * 实名认证
     */
    void verified(Activity activity, WAccountListener.VerifiedListener listener);

    /**
     * 唤醒客服页面
     */
    void showCustomerService(Activity activity);

    /**
     * 数据采集
     */
    void sendInfo(Activity activity, String infoType, WAccountListener.SendInfoListener listener);

    /**
     * 退出游戏
     */
    void onQuitGame(Activity activity);

    /**
     * 显示隐私授权对话框
     */
    void showPrivacyDialog(Activity activity, int mode);

    /**
     * 获取数据
     */
    String getSomeData();

    /**
     * 设置是否进行个性化广告推送
     * @param flag true：进行个性化广告推送 false：不进行
     */
    void setPersonalizedAd(boolean flag);


}
