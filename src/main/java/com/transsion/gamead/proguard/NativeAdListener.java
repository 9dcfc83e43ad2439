package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.AdInfo;

/** Native ad listener.
 *
 */
public interface NativeAdListener {

    /** Ad switch response result, include success, failed.
     *
     * @param state Result state.
     * @param info  AD info.
     */
    void onAdRequestResult(AdInfo info, AdResult<FloatAdStatus> state);

    /**
     * Ad switch request
     *
     * @param info AD info.
     */
    void onAdRequest(AdInfo info);

    /**
     * Ad list request error
     *
     * @param info  AD info.
     * @param error Error message
     */
    void onAdError(AdInfo info, String error);

    /**
     * Ad load result, include success, failed.
     *
     * @param state Result state.
     * @param info  AD info.
     *
     */
    void onAdLoadResult(AdInfo info, AdResult<String> state);

    /** Ad start load.
     *
     * @param info  AD info.
     */
    void onAdLoadState(AdInfo info, boolean start);

    /** Ad show.
     *
     * @param info  AD info.
     */
    void onAdShow(AdInfo info);

    /** Ad start close.
     *
     * @param info AD info.
     *
     */
    void onAdClose(AdInfo info);

    /** Ad close result, include success, failed.
     *
     * @param state Result state.
     * @param info  AD info.
     */
    void onAdCloseResult(AdInfo info, AdResult<FloatAdStatus> state);

    /**
     * Ad close error
     *
     * @param info  AD info.
     * @param error Error message
     */
    void onAdCloseError(AdInfo info, String error);

    /**
     * Ad click.
     */
    void onAdClick(AdInfo adInfo);
}
