package com.transsion.gamead.bean;

import java.util.List;

/** Float ad list response: switch status (1 enabled), total count and this page's ads. */
public class FloatAdInfoResponse {
    public int status;
    public int total;
    public List<AdInfo> list;
}
