package com.transsion.gamecore.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A request sealed by DataParse.requestFormat: the body sent as JSON,
 * {"app_key": ..., "iv": base64, "data": base64 of the AES-GCM cipher text}.
 */
public class GcmEncryptResult {
    /**
     * Final but mutable: filled with app_key, iv and data after construction.
     */
    public final Map<String, String> requestFormat = new HashMap<>();
}
