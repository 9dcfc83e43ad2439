/*
 * Public fields grouping three strings: an app key, a SHA-256 and a package name.
 */
package com.transsion.gamecore.bean;

public class UploadSignInfo {
    public String appKey;
    public String sha256;
    public String packageName;
}
