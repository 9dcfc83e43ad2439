package com.transsion.gamead.proguard;

/** Reward ad request params.
 *
 */
public class RewardRequestParams extends AdRequestParams {

    /** Create ad request params. */
    public RewardRequestParams(String type) {
        // "target" is fixed to "reward" and "value" carries the caller's type.
        params.putString("target", "reward");
        params.putString("value", type);
    }
}
