package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not served here): logs each event and keeps it in a list that
 * {@link #getLoggedEvents()} gives to tests.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseStandIn";
    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** The events logged so far (name, params), oldest first. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
