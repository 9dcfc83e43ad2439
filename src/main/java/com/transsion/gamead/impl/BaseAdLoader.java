/*
 * Base for ad loaders that retry failed loads. Each failure goes through retryOrFail, which
 * reposts retryRunnable to the main-thread handler after 10 seconds at most twice, then passes the
 * error to the load listener. When the device is offline at failure time, it also registers a
 * single NetStateObserver on the main thread, which can restart the load once connectivity
 * returns. A successful load or cancelRetry removes that observer and zeroes the retry count.
 * netObserver is only read or replaced under the instance lock.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.proguard.AdLog;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

public abstract class BaseAdLoader {

    /**
     * Counts failures since the last success or cancelRetry; while nonzero, isBusy reports true.
     */
    private int retryCount = 0;

    protected GameAdLoadListener loadListener;

    protected GameAdShowListener showListener;

    boolean loading = false;

    /**
     * Holds the single registered observer; null means none is registered or pending.
     */
    private volatile Observer<Integer> netObserver;

    final String adTag;

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            AdLog.logDebug("GAD_Process", BaseAdLoader.this.adTag + " ad load failed, try again.  try " + retryCount);
            startLoad();
        }
    };

    public BaseAdLoader(String adTag) {
        this.adTag = adTag;
    }

    protected abstract void startLoad();

    private void removeNetObserver() {
        synchronized (this) {
            // The observer is captured before the field is cleared, so the posted task still
            // removes this one even if a new observer is set meanwhile.
            final Observer observer = this.netObserver;
            if (observer == null) {
                AdLog.logDebug("GAD_Process", "Never add net observer.");
                return;
            }
            this.netObserver = null;
            // Removal is posted to the main thread because LiveData only accepts observer changes
            // there.
            GameCoreInitializer.get().mainThreadHandler
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.logDebug("GAD_Process", "Remove net observer.");
                            NetStateSync.getNetStateLiveData().removeObserver(observer);
                        }
                    });
        }
    }

    public void markLoading() {
        this.loading = true;
        AdLog.logDebug("GAD_Process", this.getClass().getSimpleName() + " loading is true");
    }

    public void onAdLoadSuccess() {
        removeNetObserver();
        retryCount = 0;
        this.loading = false;
        if (loadListener != null) {
            AdLog.logDebug("GAD_Process", this.getClass().getSimpleName() + "load call back.");
            loadListener.onAdLoaded();
        }
    }

    public void cancelRetry() {
        removeNetObserver();
        retryCount = 0;
        // Drops a scheduled retry that has not started yet.
        GameCoreInitializer.get().mainThreadHandler.removeCallbacks(retryRunnable);
    }

    public boolean isBusy() {
        // retryOrFail clears loading even while a retry is still scheduled, so the retry count
        // covers that gap.
        return this.loading || this.retryCount != 0;
    }

    public void reportLoadError(int errorCode, String message, String sourceMessage) {
        AdLog.logDebug("GAD_Process", "Load ad fail, source message = " + sourceMessage + " error code = " + errorCode + ",error message = " + message);
        retryOrFail(errorCode, message);
    }

    public void retryOrFail(int errorCode, String message) {
        retryCount++;
        // Example: the first and second failures (counts 1 and 2) each schedule a retry. The third
        // failure, or any failure while the state is -1, goes to the listener instead.
        if (retryCount <= 2 && NetStateSync.getNetState() != -1) {
            AdLog.logDebug("GAD_Process", this.adTag + " Ad load failed, try after 10000 try times " + retryCount);
            GameCoreInitializer.get().mainThreadHandler.postDelayed(retryRunnable, 10000L);
        } else {
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(errorCode, message);
            }
            AdLog.logDebug("GAD_Process", "Load ad fail too times, stop to load " + this.adTag);
        }
        loading = false;
        synchronized (BaseAdLoader.this) {
            // On an offline failure, an observer is registered with a snapshot of the current
            // state, unless one is already registered.
            if (NetStateSync.getNetState() == -1) {
                if (netObserver != null) {
                    AdLog.logDebug("GAD_Process", this.adTag + " addNetStateObserver()-> ever add observer");
                } else {
                    final NetStateObserver observer = new NetStateObserver(this, NetStateSync.getNetState());
                    this.netObserver = observer;
                    GameCoreInitializer.get().mainThreadHandler.post(new NetObserverRegistrar(this, observer));
                }
            }
        }
    }

}
