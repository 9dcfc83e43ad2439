package com.transsion.gamead.proguard;

/** Native ad request params.
 *
 */
public class NativeRequestParams extends AdRequestParams {

    /** Create ad request params. */
    public NativeRequestParams(String type) {
        // "target" is fixed to "native" and "value" carries the caller's type.
        params.putString("target", "native");
        params.putString("value", type);
    }
}
