package com.transsion.gamead.impl;

/**
 * Empty marker interface that declares no methods and only tags its implementers.
 */
public interface NativeAdMarker {
}
