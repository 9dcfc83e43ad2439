package com.transsion.gamead.bean;

/** Common request fields: the app key the server knows the game by. */
public class BaseRequestBody {
    public String app_key;

    public BaseRequestBody(String appKey) {
        this.app_key = appKey;
    }
}
