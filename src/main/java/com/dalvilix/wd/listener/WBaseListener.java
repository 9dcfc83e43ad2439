/*
 * Lifecycle callbacks that every ad type reports, each carrying the game's param back.
 */
package com.dalvilix.wd.listener;

/**
 * 广告回调，param为游戏创建广告时传入的参数
 */
public interface WBaseListener {

    void onAdReady(int param);

    void onAdShow(int param);

    void onAdClick(int param);

    void onAdClose(int param);

    void onAdFailed(int param, String msg);
}
