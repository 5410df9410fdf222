/*
 * Replaces Toast.makeText() for the tests that install this shadow: it builds the toast with
 * Robolectric's own shadow and then, checking the app's target SDK on every call, attaches
 * Android's standard text toast view.
 */
package com.velvevo.durakgame;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Gives a text toast its view, as Android does for apps that target below SDK 30 (this one
 * targets 29); Robolectric's own shadow leaves every text toast without one.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // VERSION_CODES.R is 30. At 30 or above the toast keeps no view, just as Robolectric
        // leaves it.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
