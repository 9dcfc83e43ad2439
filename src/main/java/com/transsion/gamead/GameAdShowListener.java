/*
 * Callbacks through an ad's display lifecycle, from show to close.
 */
package com.transsion.gamead;

public interface GameAdShowListener {

    void onShow();

    void onAdImpression();

    void onClick();

    void onShowFailed(int errorCode, String message);

    void onClose();
}
