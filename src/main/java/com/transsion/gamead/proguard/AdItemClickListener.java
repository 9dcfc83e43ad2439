/*
 * Handles a click on one floating ad item: tells the optional event listener which ad was clicked,
 * then the show listener, then lets FloatAdController act on the click with its activity.
 */
package com.transsion.gamead.proguard;

import android.view.View;

import com.transsion.gamead.bean.AdInfo;

/** Monitor ad item click. */
class AdItemClickListener implements View.OnClickListener {
    final FloatAdController owner;
    final AdInfo adInfo;

    AdItemClickListener(FloatAdController owner, AdInfo adInfo) {
        this.owner = owner;
        this.adInfo = adInfo;
    }

    @Override public void onClick(View v) {
        if (owner.eventListener != null) {
            owner.eventListener.onAdClick(adInfo);
        }
        owner.floatShowListener.onClick();
        FloatAdController.handleClick(owner, adInfo, owner.activity);
    }
}
