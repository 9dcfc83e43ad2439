package com.transsion.gamead.bean;

/** Body of the float ad list request. */
public class AdListRequest extends BaseRequestBody {

    public AdListRequest(String appKey) {
        super(appKey);
    }
}
