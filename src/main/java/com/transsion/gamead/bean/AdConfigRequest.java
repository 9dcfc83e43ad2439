/*
 * Mutable holder of device, app and locale details sent in the ad config request; every field
 * starts null.
 */
package com.transsion.gamead.bean;

/** Body of the ad config request. */
public class AdConfigRequest {
    public String app_key;
    public String model;
    public String brand;
    public String app_ver;
    public String app_pkg;
    public String android_ver;
    public String mcc;
    public String lang;
    public String version_name;
    public String channel;
}
