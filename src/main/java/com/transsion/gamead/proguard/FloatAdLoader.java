/*
 * Requests the floating ad list from the server and hands the result to an AdCache loader and an
 * optional FloatAdListener. loadFloatAds encrypts an AdListRequest for the app key, enqueues it
 * through Retrofit and tells the listener a request started. FloatAdCallback stores a successful
 * response, and end turns it into one onResult call, deciding from status and total whether ads
 * are enabled, then reports a FloatAdStatus to the listener.
 */
package com.transsion.gamead.proguard;

import android.util.Log;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.bean.AdListRequest;
import com.transsion.gamead.bean.FloatAdInfoResponse;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Collections;
import java.util.List;

/** To get configuration from the network.
 *
 */
public class FloatAdLoader implements AdCache.AdSource {
    private final String appKey;
    private final FloatAdListener listener;

    /** Construct.
     *
     * @param appKey      App key.
     * @param listener    Listener
     */
    public FloatAdLoader(String appKey, FloatAdListener listener) {
        this.appKey = appKey;
        this.listener = listener;
    }

    @Override public void loadFloatAds(AdCache.AdLoader resultLoader, int offset, int count) {
        GameSDKUtils.LOG.d("Float: start request float ad info.  appKey = "
                + appKey
                + " , offset = "
                + offset
                + " , size = "
                + count);
        // The request uses the app key from GameCoreInitializer, not the constructor's key, which
        // only appears in the log above; offset and count are not sent.
        String appKey = GameCoreInitializer.get().appKey;
        GcmEncryptResult result = DataParse.requestFormat(new AdListRequest(appKey));
        RetrofitHelper.create(FloatAdApi.class).getFloatAdList(result.requestFormat)
                .enqueue(new FloatAdCallback(resultLoader, count, listener));

        // onFloatAdRequest fires right after enqueueing, before any response.
        if (listener != null) {
            listener.onFloatAdRequest(offset, count);
        }
    }

    private static class FloatAdCallback extends EncryptCB {
        /**
         * Must be a ResultLoader, since end casts it to one.
         */
        private final AdCache.AdLoader<AdInfo> callback;
        private final FloatAdListener listener;
        private boolean hasResponse;
        private FloatAdInfoResponse response;

        private FloatAdCallback(AdCache.AdLoader<AdInfo> callback,
                int size,
                FloatAdListener listener) {
            this.callback = callback;
            this.listener = listener;
        }

        @Override public void end(int code, boolean dataValid) {
            if (FloatAdController.DEBUG) {
                Log.v("GameFloatAd", "end()-> status = " + code);
            }
            // Without a response stored by successful, or with no list in it, the loader gets
            // onResult(null, null, -1).
            if (!hasResponse || response == null || response.list == null) {
                ((AdCache.ResultLoader) callback).onResult(null, null, -1);
                return;
            }
            GameSDKUtils.LOG.d(
                    "Float:  get float ad list.  status  = " + response.status + " , total = " + response.total + " , size = " + response.list.size());
            // A zero total with at most 100 items is taken as the list size, e.g. 5 items with
            // total 0 become total 5; larger lists keep total 0.
            if (response.total == 0 && response.list.size() <= 100) {
                response.total = response.list.size();
            }
            // Only status 1 counts as enabled.
            boolean adEnabled = response.status == 1;
            // Server report is enable but list size is zero.
            if (response.total > 0 && response.list.size() == 0) {
                adEnabled = false;
            }

            List<AdInfo> list = response.list;
            int size = list != null ? list.size() : 0;
            // A disabled result passes an empty list and total -1, while size still counts the
            // items received.
            if (adEnabled) {
                ((AdCache.ResultLoader) callback).onResult(response.status, list, response.total);
            } else {
                GameSDKUtils.LOG.e("Float: AD is disable");
                ((AdCache.ResultLoader) callback).onResult(response.status, Collections.<AdInfo>emptyList(), -1);
            }

            if (listener != null) {
                listener.onFloatAdResult(new AdResult<FloatAdStatus>(true, null,
                        new FloatAdStatus(adEnabled, size)));
            }
        }

        @Override public void successful(boolean success, int code, Object data) {
            FloatAdInfoResponse response = (FloatAdInfoResponse) data;
            // Failed or empty responses leave hasResponse false.
            if (!success || response == null) {
                return;
            }
            hasResponse = true;
            this.response = response;
            if (FloatAdController.DEBUG) {
                Log.v("GameFloatAd", "successful()-> ad switch enable = " + (response.status == 1));
            }
        }

        @Override public void unsuccessful(int code, String msg, String errorBody) {
            // Only the listener hears of the error here, with the message and no status; the cache
            // loader is not called.
            if (listener != null) {
                listener.onFloatAdResult(new AdResult<FloatAdStatus>(false, msg, null));
            }
        }
    }
}
