package com.transsion.gamead.proguard;

/** Game information analytics event.
 *
 */
public class GameInfoEvent extends AnalyticsEvent {

    /** Create game information event. */
    public GameInfoEvent(String pkg) {
        // "version_type" is fixed at 2, and "platform" carries the package name passed in.
        params.putString("target", "gamead");
        params.putInt("version_type", 2);
        params.putString("action", "gameInfo");
        params.putString("platform", pkg);
    }
}
