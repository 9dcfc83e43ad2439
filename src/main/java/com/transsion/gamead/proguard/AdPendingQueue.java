/*
 * Sorts the cached float ads into ready (image file on disk), pending and loading lists, downloads
 * the images of the pending ones and rotates through the ready ones. refresh runs on construction
 * and whenever the lists must be rebuilt against cachedList. Download callbacks move an ad from
 * loadingAds to readyAds, or to retryAds on error, and then tell the AdCache listeners on the main
 * thread. Failed ads are not loading or ready, so the next refresh makes them pending and
 * downloads them again.
 */
package com.transsion.gamead.proguard;

import com.transsion.gamead.bean.AdInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads the images of the cached float ads and hands out the ready ones in turn. */
class AdPendingQueue {
    /**
     * The list passed in, not a copy, so the caller's later changes are seen by the next refresh.
     */
    final List<AdInfo> cachedList;
    final AdCacheCallbackImpl callback;
    final CopyOnWriteArrayList<AdInfo> pendingAds = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AdInfo> loadingAds = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AdInfo> readyAds = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<AdInfo> retryAds = new CopyOnWriteArrayList<>();

    AdPendingQueue(List<AdInfo> cachedList, AdCacheCallbackImpl callback) {
        this.cachedList = cachedList;
        this.callback = callback;
        refresh();
    }

    synchronized void refresh() {
        pendingAds.clear();
        retryAds.clear();
        // Removing during the loop is allowed because CopyOnWriteArrayList iterates a snapshot;
        // ready ads leave when expired, without a file, or no longer cached.
        for (AdInfo adInfo : readyAds) {
            if (adInfo.expired || adInfo.imageFile == null || !cachedList.contains(adInfo)) {
                readyAds.remove(adInfo);
            }
        }
        for (AdInfo adInfo : cachedList) {
            // Ads already loading are skipped so an in-flight download is not started twice.
            if (adInfo.expired || readyAds.contains(adInfo) || loadingAds.contains(adInfo)) {
                continue;
            }
            if (adInfo.imageFile != null && adInfo.imageFile.exists()) {
                readyAds.add(adInfo);
            } else {
                pendingAds.add(adInfo);
            }
        }
        // download removes each ad from pendingAds during this loop, which the snapshot iteration
        // allows, leaving pendingAds empty afterwards.
        for (AdInfo adInfo : pendingAds) {
            download(adInfo);
        }
    }

    /**
     * Round robin: the head is moved to the tail and returned, so [A, B, C] gives A and becomes
     * [B, C, A]; null when nothing is ready.
     */
    synchronized AdInfo nextAdInfo() {
        if (readyAds.isEmpty()) {
            return null;
        }
        AdInfo adInfo = readyAds.remove(0);
        readyAds.add(adInfo);
        return adInfo;
    }

    private void download(final AdInfo adInfo) {
        pendingAds.remove(adInfo);
        loadingAds.add(adInfo);
        // Listeners get onAdReady as soon as the download is queued, before the image exists.
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (AdCache.AdCacheListener listener : callback.adCache.listeners) {
                    listener.onAdReady(adInfo);
                }
            }
        });
        // The callbacks change the lists without the queue's lock; each single add or remove is
        // still atomic on a CopyOnWriteArrayList.
        FileDownloader.getInstance().download(adInfo.imageUrl, "float_ad", new DownloadResultListener() {
            @Override
            public void onSuccess(String url, File file) {
                adInfo.imageFile = file;
                loadingAds.remove(adInfo);
                readyAds.add(adInfo);
                notifyResult(adInfo, true, null);
            }

            @Override
            public void onError(String url, String message) {
                AdLog.logWarn("GAD_Float", "Download float ad image fail, url = " + url + ", message = " + message);
                loadingAds.remove(adInfo);
                retryAds.add(adInfo);
                notifyResult(adInfo, false, message);
            }
        });
    }

    /**
     * Each listener gets onAdResult first, and onAdLoaded too only on success.
     */
    private void notifyResult(final AdInfo adInfo, final boolean success, final String reason) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (AdCache.AdCacheListener listener : callback.adCache.listeners) {
                    listener.onAdResult(adInfo, success, reason);
                    if (success) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }
}
