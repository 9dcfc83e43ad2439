/*
 * Closes the owning floating ad when its close view is clicked, passing true to the controller's
 * close.
 */
package com.transsion.gamead.proguard;

import android.view.View;

/** Close view click event listener. */
class CloseClickListener implements View.OnClickListener {
    final FloatAdController owner;

    CloseClickListener(FloatAdController owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        AdLog.logDebug("GAD_Native", "Close float ad by clicked.");
        owner.close(true);
    }
}
