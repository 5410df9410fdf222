/*
 * Turns an uncaught exception into an error screen: the stack trace is written to a string, sent
 * as an extra to ErrorActivity, and the process is then killed.
 */
package com.velvevo.durakgame.util;

import android.app.Activity;
import android.content.Intent;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.activities.ErrorActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Opens ErrorActivity with the stack trace of an uncaught exception, then ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra(App.ERROR_EXTRA_KEY, stackTrace.toString());
        activity.startActivity(intent);
        // Killing the process ends the app right after the start request instead of returning to
        // the failed thread.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
