/*
 * Plain stand-in for Google Analytics (not served by any registry): it takes the app's calls and
 * reports nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        // Ignores the resource id and returns a new Tracker on each call, where the real method
        // reads the tracker's settings from that XML.
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
