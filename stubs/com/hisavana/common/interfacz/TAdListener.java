package com.hisavana.common.interfacz;

import com.hisavana.common.bean.TAdErrorCode;

/** Stand-in for the Hisavana SDK (not served here): the events of an ad. */
public class TAdListener {

    public void onLoad() {
    }

    public void onError(TAdErrorCode errorCode) {
    }

    public void onRewarded() {
    }
}
