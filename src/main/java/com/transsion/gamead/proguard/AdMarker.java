package com.transsion.gamead.proguard;

/** Marker interface. */
public interface AdMarker {
}
