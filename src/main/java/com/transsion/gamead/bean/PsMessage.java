package com.transsion.gamead.bean;

/** Local encrypted config file: the encrypted data and its key. */
public class PsMessage {
    public String data;
    public String key;
}
