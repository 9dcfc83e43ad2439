package com.transsion.gamead.proguard;

/** Floating resource listener.
 *
 */
public interface FloatAdListener {

    /**
     * On float resource response result.
     *
     * @param state Result state.
     */
    void onFloatAdResult(AdResult<FloatAdStatus> state);

    /**
     * On float ad start request at index.
     * @param index index
     * @param size size
     */
    void onFloatAdRequest(int index, int size);
}
