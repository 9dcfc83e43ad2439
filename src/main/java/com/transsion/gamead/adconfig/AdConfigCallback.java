/*
 * Handles the response to one cloud ad-config request. successful applies and stores valid data,
 * unsuccessful reports the HTTP failure, and end updates AdConfigHelper's shared request state.
 * With valid data, successful tracks which ad source the cloud named, applies the back-intercept
 * setting and saves the raw text. It also merges the float-ball htmls into configs before
 * dispatching and saving them. end retries through requestAdConfig while fewer than MAX_COUNT
 * requests have finished and the network state is not -1.
 */
package com.transsion.gamead.adconfig;

import com.google.gson.Gson;
import com.transsion.gamead.AdSdk;
import com.transsion.gamead.bean.FloatBallConfig;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamead.proguard.SourceRequestEvent;
import com.transsion.gamead.proguard.MainThreadPoster;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.EncryptSP;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class AdConfigCallback extends EncryptCB {
    final SourceRequestEvent event;
    /**
     * Set only by successful with valid data, so end reports success only when that has already
     * run on this callback.
     */
    private boolean succeeded;

    AdConfigCallback(SourceRequestEvent event) {
        this.event = event;
    }

    @Override
    public void end(int code, boolean dataValid) {
        // Counts finished requests across all callbacks and is never reset, which caps the retries
        // below.
        AdConfigHelper.requestCount++;
        // NONE after a failure lets the retry below start; DONE keeps isRequesting true, so
        // requestAdConfig then returns at once.
        AdConfigHelper.requestState = succeeded ? AdConfigHelper.REQUEST_DATA_DONE : AdConfigHelper.REQUEST_DATA_NONE;
        // 如果成功
        if (succeeded) {
            AdConfigHelper.removeNetStateObserver();
            // The request reached the server, but the returned data failed validation.
            if (!dataValid && event != null)
                event.sourceRequest("data_error", "").track();
        } else {
            // On failure a network observer is registered, so a later network change can start a
            // new request.
            AdConfigHelper.addNetStateObserver();
            if (event != null)
                event.sourceRequest("net_error", "").track();
        }

        // For example, failures at counts 1 to 4 each trigger another request; at count 5 the
        // chain stops, and any further attempt is left to the network observer.
        if (AdConfigHelper.requestCount < AdConfigHelper.MAX_COUNT &&
                NetStateSync.getNetState() != -1) {
            AdConfigHelper.requestAdConfig(event);
        }
    }

    @Override
    public void successful(boolean dataValid, int code, Object dataPlain) {
        // A payload that is not a String throws ClassCastException here.
        String dataStr = (String) dataPlain;
        AdLog.logInfo("GAD_Process", "Service data = " + dataStr);
        if (dataValid) {
            succeeded = true;
        }

        if (dataValid && dataStr != null) {
            if (event != null) {
                try {
                    JSONObject data = new JSONObject(dataStr);
                    int source = data.optInt("sourceType", -1);
                    AdLog.logDebug("GAD_Process", "Get the ad source from cloud is = " + source);
                    // Cloud sourceType 2 maps to admob, 3 to topon and a missing value (-1) to
                    // unknown; any other value, for example 1 or 7, maps to hisavana.
                    String name = "hisavana";
                    if (source == 2) {
                        name = "admob";
                    } else if (source == 3) {
                        name = "topon";
                    } else if (source == -1) {
                        name = "unknown";
                    }
                    event.sourceRequest("success", name).track();
                    // getInt throws if privacySwitch is missing; the catch logs that, but the
                    // source event above has already been tracked.
                    AdSdk.track("privacy", "request", "success", String.valueOf(data.getInt("privacySwitch")));
                } catch (Exception e) {
                    AdLog.logError("GAD_Info", "Can not parse data from service. Error message = " + e.getMessage());
                }
            }
            AdConfigHelper.applyConfigJson(dataStr);
            // Throws IllegalStateException if this thread already holds the AdConfigHelper class
            // lock, before the lock is taken below.
            if (Thread.holdsLock(AdConfigHelper.class)) {
                throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
            }
            synchronized (AdConfigHelper.class) {
                EncryptSP.putString("sp.key.adconfig", dataStr);
            }
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
                // 浮球数据加载及更新
                JSONObject configs = jsonObject.has("configs") ? jsonObject.getJSONObject("configs") : null;
                JSONObject htmls = jsonObject.has("htmls") ? jsonObject.getJSONObject("htmls") : null;
                // Float-ball data is handled only when both objects are present; keys in htmls
                // overwrite configs keys of the same name.
                if (configs != null && htmls != null) {
                    Iterator<String> keys = htmls.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        configs.put(key, htmls.get(key));
                    }
                    FloatBallConfig config = new Gson().fromJson(configs.toString(), FloatBallConfig.class);
                    ConfigSync configSync = ConfigSync.getInstance();
                    synchronized (configSync) {
                        // A type 200 dispatch delivers the fresh config to listeners in mode 4 or
                        // 5 and removes them.
                        MainThreadPoster.post(new ConfigDispatchTask(configSync, 200, config));
                    }

                    // readFloatBallConfig later reads this merged text for the type 100 dispatch
                    // in getAdConfig.
                    EncryptSP.putString("sp.key.float_ball_config", configs.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unsuccessful(int httpCode, String httpMsg, String errorBodyStr) {
        super.unsuccessful(httpCode, httpMsg, errorBodyStr);
        AdLog.logWarn("GAD_Process", "Request cloud config error, the message = " + httpMsg + " body = " + errorBodyStr);
        // Tracked as a failed privacy request, with the HTTP message as its value.
        AdSdk.track("privacy", "request", "fail", httpMsg);
    }
}
