/*
 * Keeps one process-wide list of float ad entries. Construction reads the saved list, starts a
 * paged request through an AdSource on a background thread, and wraps the saved list in an
 * AdPendingQueue that serves entries. Each reply reaches ResultLoader.onResult, which schedules a
 * retry after a failed page or hands the page to onLoaded. onLoaded appends the page to adList
 * and, once the expected total is reached, merges adList into cachedList by id, saves it and
 * refreshes the queue; until then shouldRequestMore asks for the next page. The static requesting
 * flag holds off new requests while one is out.
 */
package com.transsion.gamead.proguard;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AdCache {
    /**
     * Receives a ResultLoader for the reply, the page counter requestCount (from 1) as offset and
     * pageSize as count.
     */
    public static interface AdSource {
        void loadFloatAds(AdLoader resultLoader, int offset, int count);
    }

    public static interface AdLoader<T> {
    }

    public static interface AdCacheListener {
        void onAdReady(AdInfo adInfo);

        void onAdResult(AdInfo adInfo, boolean success, String reason);

        void onAdLoaded();
    }

    private static volatile AdCache instance;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock;
    private CopyOnWriteArrayList<AdInfo> adList = new CopyOnWriteArrayList<AdInfo>();
    /**
     * Entries that are saved and served; loadCache replaces this list object and the
     * AdPendingQueue built afterwards shares it, so merges in onLoaded reach the queue.
     */
    private CopyOnWriteArrayList<AdInfo> cachedList = new CopyOnWriteArrayList<AdInfo>();
    private int requestCount = 1;
    /**
     * Total reported by the source; -2 means no page has arrived, so shouldRequestMore keeps
     * requesting.
     */
    private int expectedCount = -2;

    private final AdSource source;
    private final int pageSize;

    private AdPendingQueue pendingQueue;
    CopyOnWriteArrayList<AdCacheListener> listeners = new CopyOnWriteArrayList<AdCacheListener>();

    private AdCache(AdSource source, int pageSize) {
        lock.readLock();
        writeLock = lock.writeLock();
        this.source = source;
        this.pageSize = pageSize;
        // Must precede building the queue, since it swaps in the cachedList object the queue then
        // holds.
        loadCache();
        requestAds();
        pendingQueue = new AdPendingQueue(cachedList, new AdCacheCallbackImpl(this));
    }

    /**
     * Static, so shared by every AdCache; set before a request is submitted and cleared in
     * ResultLoader.onResult, and requestAds does nothing while it is set.
     */
    static volatile boolean requesting;

    final void requestAds() {
        if (source == null) {
            return;
        }
        if (requesting) {
            return;
        }

        requesting = true;
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                source.loadFloatAds(new ResultLoader(AdCache.this), requestCount, pageSize);
            }
        });
    }

    /**
     * Writes the whole cachedList as JSON under one key: to the plain float_list preferences
     * outside the release environment, to EncryptSP in release; loadCache reads the same places,
     * so the two change together.
     */
    final void saveCache() {
        String json = new Gson().toJson(cachedList);
        boolean isRelease = GameCoreInitializer.get().getEnv().equals("release");
        if(!isRelease) {
            SharedPreferencesUtil.getInstance("float_list")
                    .putString("sp.key.image.list", json);
        }else {
            EncryptSP.putString("sp.key.image.list", json);
        }
    }

    public static int retryCount;
    /**
     * Runs on the main thread 30 s after a failed page; shouldRequestMore itself issues the new
     * request unless the expected total is already reached.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {

            if (shouldRequestMore()) {
                GameSDKUtils.LOG.i("Float: Ad load failed, try again. " + " try " + retryCount);
            }
        }
    };

    public static class ResultLoader implements AdCache.AdLoader {
        private final WeakReference<AdCache> owner;

        public ResultLoader(AdCache owner) {
            this.owner = new WeakReference<AdCache>(owner);
        }

        /**
         * expectedAdCount -1 marks a failed page: failures one to three, while NetStateSync does
         * not report -1, each post retryTask for 30 s later; a fourth failure, or any failure
         * while the state is -1, gives up, resets retryCount and cancels a pending retry, and
         * every failure registers a network observer. Any other value is a page that goes to
         * onLoaded, resets the count, cancels a retry and removes the observer.
         */
        public void onResult(Integer status, List adInfos, int expectedAdCount) {
            final AdCache cache = owner.get();
            if (cache == null) {
                return;
            }
            requesting = false;
            if (expectedAdCount == -1) {
                // Pre-increment: the first failure makes the count 1, so counts 1, 2 and 3 retry
                // and 4 gives up.
                boolean hasMoreRetry = ++retryCount <= 3;
                if (hasMoreRetry && NetStateSync.getNetState() != -1) {
                    GameSDKUtils.LOG.i("Float: Ad request failed, try after 30000 try times " + retryCount);

                    GameCoreInitializer.get().mainThreadHandler
                            .postDelayed(AdCache.getInstance().retryTask, 30000L);
                } else {
                    GameSDKUtils.LOG.i("Float: try finished and still failed.");
                    onLoaded(cache, this, status, adInfos, expectedAdCount);
                    retryCount = 0;
                    GameCoreInitializer.get().mainThreadHandler
                            .removeCallbacks(AdCache.getInstance().retryTask);
                }
                registerNetObserver(AdCache.getInstance());
            } else {
                onLoaded(cache, this, status, adInfos, expectedAdCount);
                retryCount = 0;
                GameCoreInitializer.get().mainThreadHandler
                        .removeCallbacks(AdCache.getInstance().retryTask);
                unregisterNetObserver(AdCache.getInstance());
            }
        }
    }


    /**
     * Example with pageSize 100 and a total of 150: a first page of 100 leaves adList short, so
     * shouldRequestMore asks for page 2; a second page of 50 brings it to 150 and the merge, save
     * and queue refresh follow. Failed pages (-1) return at once.
     */
    static void onLoaded(AdCache cache, AdLoader sender, Integer status, List adInfos, int expectedAdCount) {
        if (expectedAdCount == -1) {
            return;
        }
        cache.expectedCount = expectedAdCount;
        int size = (adInfos == null ? 0 : adInfos.size());
        //register float ad to cache
        cache.writeLock.lock();
        for (int i = 0; i < size; i++) {
            if (adInfos.get(i) != null) {
                cache.adList.add((AdInfo) adInfos.get(i));
            } else {
                GameSDKUtils.LOG.e("Float: add item is null. index is " + i);
            }
        }
        cache.requestCount++;
        cache.writeLock.unlock();

        if (!cache.shouldRequestMore()) {
            // mark old data are invalid
            for (AdInfo cache0 : cache.cachedList) {
                cache0.expired = true;
            }
            // Merge by id: a matching cached entry is updated in place through clone and marked
            // current, an unmatched one is appended. Example: cached A, B and new B, C leave A
            // expired but still listed, B refreshed and C added.
            for (AdInfo img : cache.adList) {
                AdInfo got = null;
                for (AdInfo cache1 : cache.cachedList) {
                    if (img.id.equals(cache1.id)) {
                        got = cache1;
                        got.clone(img);
                        got.expired = false;
                        break;
                    }
                }
                if (got == null) {
                    cache.cachedList.add(img);
                }
            }

            cache.saveCache();
            cache.pendingQueue.refresh();
        }
    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    FloatAdLoader loader = new FloatAdLoader(AdInitializer.get().getAppKey(), TrackerHelper.getTracker(FloatAdListener.class));
                    instance = new AdCache(loader, 100);
                }
            }
        }
        return instance;
    }


    private void loadCache() {
        String cache = "";
        boolean isRelease = GameCoreInitializer.get().getEnv().equals("release");
        if(!isRelease) {
            cache = SharedPreferencesUtil.getInstance("float_list")
                    .getString("sp.key.image.list", "[]");
        }else {
            cache = EncryptSP.getString("sp.key.image.list", "[]");
        }
        if (TextUtils.isEmpty(cache))
            return;
        cachedList = new Gson().fromJson(cache
                , new TypeToken<CopyOnWriteArrayList<AdInfo>>() {
                }.getType());
        GameSDKUtils.LOG.d("Float: load()-> load float ad info form storage. " + " , size = " + cachedList.size());
    }

    public boolean hasPendingAds() {
        AdPendingQueue queue = pendingQueue;
        return queue.pendingAds.size() + queue.loadingAds.size()
                + queue.readyAds.size() + queue.retryAds.size() > 0;
    }

    public AdInfo getAdInfo() {
        return pendingQueue.nextAdInfo();
    }

    /**
     * Done only when a page has reported a total and adList has reached it; otherwise it calls
     * requestAds, which returns early while a request is out, and returns true. Example: a total
     * of 0 is done at once.
     */
    public boolean shouldRequestMore() {
        boolean over = adList.size() >= expectedCount
                && expectedCount != -2;
        if (over) {
            GameSDKUtils.LOG.d("Float: request finished.");
            return false;
        }
        requestAds();
        return true;
    }

    /**
     * Synchronized so this check-and-set cannot interleave with unregisterNetObserver; the add
     * itself runs later on the main thread.
     */
    static void registerNetObserver(AdCache cache) {
        synchronized (cache) {
            if (cache.netObserver != null) {
                GameSDKUtils.LOG.i("Float: addNetStateObserver()-> ever add observer");
                return;
            }

            NetStateSync.getNetState();
            NetStateObserver observer = new NetStateObserver(cache);
            cache.netObserver = observer;
            GameCoreInitializer.get().mainThreadHandler.post(new ObserverAddTask(cache, observer));
        }
    }

    /**
     * Clears the field under the lock before posting the removal, so a later register builds a new
     * observer rather than returning early.
     */
    static void unregisterNetObserver(AdCache cache) {
        synchronized (cache) {
            if (cache.netObserver != null) {
                final Observer<Integer> observer = cache.netObserver;
                cache.netObserver = null;
                GameCoreInitializer.get().mainThreadHandler.post(new ObserverRemoveTask(cache, observer));
            }
        }
    }

    private volatile Observer<Integer> netObserver;

    public void addListener(AdCacheListener listener) {
        listeners.add(listener);
    }

}
