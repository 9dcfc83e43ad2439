package com.hisavana.mediation.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hisavana.common.bean.TAdErrorCode;
import com.hisavana.common.bean.TAdRequestBody;

/** Stand-in for the Hisavana SDK (not served here): a reward video whose load reports "no fill". */
public class TVideoAd {

    private TAdRequestBody requestBody;

    public TVideoAd(Context context, String unitId) {
    }

    public void setRequestBody(TAdRequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Always posts onError(3, "no fill"); the real SDK fetches an ad.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestBody != null && requestBody.getAdListener() != null) {
                    requestBody.getAdListener().onError(new TAdErrorCode(3, "no fill"));
                }
            }
        });
    }

    public boolean hasAd() {
        return false;
    }

    public void show(Activity activity) {
        // never loaded, so there is nothing to show
    }

    public void destroy() {
        requestBody = null;
    }
}
