package com.transsion.gamead.bean;

/** Decrypted content of {@link PsMessage}. */
public class PsMessageData {
    public String adInfo;
}
