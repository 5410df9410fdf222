/*
 * App-wide constants: a numeric version, a web app identifier and the store page address used for
 * sharing.
 */
package com.velvevo.durakgame;

public class Constants {
    public static final int version = 1;
    public static final String WEB_APP_ID = "YOUR_WEB_APP_ID";
    public static final String SHARE_LINK = "https://play.google.com/store/apps/details?id=com.velvevo.durakgame.prod";
}
