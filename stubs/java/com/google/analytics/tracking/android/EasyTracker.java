// Stand-in for the analytics tracker: keeps the values set and the activities seen, sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    public final Map<String, String> values = new HashMap<String, String>();
    public Activity currentActivity;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * Only stores the activity; the library's EasyTracker also sends a screen view here when
     * automatic activity tracking is enabled.
     */
    public void activityStart(Activity activity) {
        currentActivity = activity;
    }

    public void activityStop(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void set(String key, String value) {
        values.put(key, value);
    }
}
