package com.transsion.gamecore.httprequest;

/** The SDK servers' base url; the system property "gamecore.host" points it elsewhere (e.g. a local server). */
public class HostEnv {
    private static final String DEFAULT_HOST = "https://api.service.example/";

    public static String getHost() {
        String host = System.getProperty("gamecore.host", DEFAULT_HOST);
        return host.endsWith("/") ? host : host + "/";
    }
}
