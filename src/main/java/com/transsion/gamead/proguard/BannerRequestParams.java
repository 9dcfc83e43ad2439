package com.transsion.gamead.proguard;

/** Banner ad request params.
 *
 */
public class BannerRequestParams extends AdRequestParams {

    /** Create ad request params. */
    public BannerRequestParams(String type) {
        // "target" is fixed to "banner" and "value" carries the caller's type.
        params.putString("target", "banner");
        params.putString("value", type);
    }
}
