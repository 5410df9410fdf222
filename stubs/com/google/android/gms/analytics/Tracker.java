/*
 * Plain stand-in for Google Analytics' Tracker (not served by any registry): it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
