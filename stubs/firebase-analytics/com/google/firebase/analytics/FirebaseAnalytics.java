package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which no registry here serves: it records the events and
 * screens that it is given, and sends nothing anywhere.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final List<String> screens = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps any name; Firebase Analytics drops events whose names are invalid.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
        eventParams.add(params);
    }

    /**
     * Ignores the activity and class override, which Firebase Analytics uses.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
