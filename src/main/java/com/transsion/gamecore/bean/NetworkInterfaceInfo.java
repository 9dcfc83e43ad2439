/*
 * Immutable pair of strings for p2p0 and wlan0, set only by the constructor.
 */
package com.transsion.gamecore.bean;

public class NetworkInterfaceInfo {
    public final String p2p0;
    public final String wlan0;

    public NetworkInterfaceInfo(String p2p0, String wlan0) {
        this.p2p0 = p2p0;
        this.wlan0 = wlan0;
    }
}
