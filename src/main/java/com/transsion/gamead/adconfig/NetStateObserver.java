package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class NetStateObserver implements Observer<Integer> {

    /**
     * Invoked when the data is changed.
     *
     * @param network The new network state value.
     */
    @Override
    public void onChanged(Integer network) {
        // Skips net state -1, as the retry check in AdConfigCallback.end does, and does nothing
        // while a request is running or done.
        if (network != -1 && !AdConfigHelper.isRequesting()) {
            GameCoreInitializer.get().executor.execute(new DefaultConfigRequestTask(this));
        }
    }
}
