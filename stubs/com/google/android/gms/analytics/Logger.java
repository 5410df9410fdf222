/*
 * Plain stand-in for Google Analytics' Logger (not served by any registry): it logs nothing.
 */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
