package com.anythink.splashad.api;

/** Stand-in for the AnyThink/TopOn SDK (not served here): extra info of a dismissed splash (none is ever shown here). */
public class ATSplashAdExtraInfo {
}
