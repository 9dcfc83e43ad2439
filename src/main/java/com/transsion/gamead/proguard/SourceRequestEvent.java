package com.transsion.gamead.proguard;

import android.text.TextUtils;

/** Request ad resource analytics event.
 *
 */
public class SourceRequestEvent extends AnalyticsEvent {
    /** Create source request event. */
    public SourceRequestEvent() {
        params.putString("target", "gamead");
        params.putInt("version_type", 2);
    }

    /** Mark source request event.
     *
     * @param status Request result.
     * @param msg    Source, added when not empty.
     * @return Source request analytics event.
     */
    public SourceRequestEvent sourceRequest(String status, String msg) {
        // Calling this again overwrites action and result. An empty msg leaves any earlier source
        // value in place.
        params.putString("action", "source_request");
        params.putString("result", status);
        if (!TextUtils.isEmpty(msg)) {
            params.putString("source", msg);
        }
        return this;
    }

    /** Mark SDK init event.
     *
     * @return Source request analytics event.
     */
    public SourceRequestEvent init() {
        // Only the action changes. The target and version type from the constructor stay.
        params.putString("action", "init");
        return this;
    }
}
