/*
 * Reacts to broadcast intents by action. Screen off and on flip the global AthenaInfo.enabled
 * flag, and the custom track_event action forwards an event to the AthenaAnalytics instance for
 * its tid. A connectivity change triggers submitAll when online and enabled, and a location
 * provider change schedules a delayed MSG_LOCATION message. The only per-instance state is the
 * one-shot flag for connectivity.
 */
package com.transsion.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import athena.AthenaInfo;

import com.transsion.athena.data.TrackData;

class EventBroadcastReceiver extends BroadcastReceiver {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The first connectivity broadcast this instance receives is dropped; only later ones can
     * start an upload.
     */
    private boolean skipFirstConnectivity = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AthenaInfo.enabled = false;

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AthenaInfo.enabled = true;

        } else if ("com.transsion.athena.track_event".equals(action)) {
            AthenaInfo.logger.i("Athena receive action = " + action);
            try {
                // A missing tid extra falls back to 0, which is then used both to pick the
                // AthenaAnalytics instance and as the track id.
                long tid = intent.getLongExtra("tid", 0L);
                String eventName = intent.getStringExtra("eventName");
                TrackData data = intent.getParcelableExtra("trackData");
                String serverCode = intent.getStringExtra("sessionId");
                // A non-empty sessionId is copied into the event params under "scode" before
                // tracking, so it is sent with the event.
                if (!TextUtils.isEmpty(serverCode)) {
                    data.getParams().put("scode", serverCode);
                }
                AthenaAnalytics.getInstance(tid).track(eventName, data, tid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (skipFirstConnectivity) {
                skipFirstConnectivity = false;
                return;
            }
            try {
                // Uploads only when there is a network connection and the screen-on flag is set;
                // with the screen off, pending data waits for a later event.
                if (AthenaInfo.isNetworkConnected(context) && AthenaInfo.enabled) {
                    AthenaAnalytics.submitAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            // Uses the instance for the fixed id 9999 and posts MSG_LOCATION with a 3000 ms delay
            // rather than acting on the broadcast at once.
            AthenaAnalytics.getInstance(9999).sendDelayedMessage(AthenaAnalytics.MSG_LOCATION, 3000);
        }
    }
}
