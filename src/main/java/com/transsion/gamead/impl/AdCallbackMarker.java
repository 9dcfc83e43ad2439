/*
 * Empty interface that declares no methods or constants.
 */
package com.transsion.gamead.impl;

public interface AdCallbackMarker {
}
