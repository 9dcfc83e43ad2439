/*
 * Contract for loading an ad of a given type into an activity, reporting to a load listener.
 */
package com.transsion.gamead.impl;

import android.app.Activity;

import com.transsion.gamead.GameAdLoadListener;

public interface ActivityAdLoader {

    void requestLoad(Activity activity, int adType, GameAdLoadListener loadListener);
}
