package com.transsion.gamead.bean;

import java.io.File;

/** One float ad as the server sends it, plus its downloaded image. */
public class AdInfo {
    public String id;
    /** 0 app (helper apk, else download urls), 1 web page, 3 download url. */
    public int adType;
    public String pkg;
    public String imageUrl;
    public String adIcon;
    public String downUrl;
    public String downUrlBackup;
    public boolean expired;
    public transient File imageFile;

    public void clone(AdInfo other) {
        if (imageUrl == null || !imageUrl.equals(other.imageUrl)) {
            imageFile = null;
        }
        adType = other.adType;
        pkg = other.pkg;
        imageUrl = other.imageUrl;
        adIcon = other.adIcon;
        downUrl = other.downUrl;
        downUrlBackup = other.downUrlBackup;
    }
}
