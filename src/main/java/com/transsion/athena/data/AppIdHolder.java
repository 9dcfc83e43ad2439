/*
 * Keeps a process-wide registry of app ids without duplicates plus one host app id, all held in
 * static fields shared by every caller. Lookups by a long id first reduce it with
 * AthenaInfo.getLeadingDigits and then match the result against the stored integers.
 */
package com.transsion.athena.data;

import athena.AthenaInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public class AppIdHolder {
    private static CopyOnWriteArrayList<Integer> ids = new CopyOnWriteArrayList<>();
    private static int hostAppId;

    public static boolean addId(int appId) {
        // Returns true only when the id was absent and got added; a repeated id returns false and
        // leaves the list unchanged.
        if (!ids.contains(appId)) {
            return ids.add(appId);
        }
        return false;
    }

    public static void setHostAppId(int appId) {
        // Zero counts as "not yet set", so a second call only logs and still overwrites the
        // earlier value.
        if (hostAppId != 0) {
            AthenaInfo.logger.d("The host appId has been set 2 times");
        }
        hostAppId = appId;
    }

    public static boolean containsId(long id) {
        return ids.contains(AthenaInfo.getLeadingDigits(id));
    }

    /**
     * Returns the live list itself, so changes made by callers change the registry.
     */
    public static CopyOnWriteArrayList<Integer> getIds() {
        return ids;
    }

    public static int getHostAppId() {
        return hostAppId;
    }
}
