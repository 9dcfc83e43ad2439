/*
 * Gives AdPendingQueue an AdMarker that holds the owning AdCache.
 */
package com.transsion.gamead.proguard;

class AdCacheCallbackImpl implements AdMarker {
    final AdCache adCache;

    AdCacheCallbackImpl(AdCache adCache) {
        this.adCache = adCache;
    }

}
