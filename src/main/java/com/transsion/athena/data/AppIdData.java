/*
 * Immutable app id with its status, matching one row of an app id table.
 */
package com.transsion.athena.data;

public class AppIdData {
    public final int appId;
    public final int status;

    public AppIdData(int appId, int status) {
        this.appId = appId;
        this.status = status;
    }
}
