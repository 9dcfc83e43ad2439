package com.transsion.gamead.proguard;

import com.transsion.gamecore.GameCoreInitializer;

/** Event sent once the SDK has started, with the game's channel. */
public class StartupTracker {

    public static void track() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.params.putString("target", "gamead");
        event.params.putString("action", "startup");
        event.params.putString("channel", GameCoreInitializer.get().channel);
        event.track();
    }
}
