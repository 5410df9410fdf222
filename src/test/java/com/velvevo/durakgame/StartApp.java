/*
 * Drives one launch of the app in Robolectric and prints what each screen shows, without asserting
 * anything. The start screen is set up first, and the licence intent it starts, if any, is handed
 * to a real licence activity. The chosen button is clicked, and the licence result is passed back
 * to the start screen by hand. show() prints a heading and then calls print() on the window's root
 * view. print() walks the view tree depth-first, writing one line for each visible text, field,
 * web page, clickable picture or pager, in child order.
 */
package com.velvevo.durakgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.durakgame.activities.EULAActivity;
import com.velvevo.durakgame.activities.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app in Robolectric as a phone does and prints what each screen shows. Not part of
 * the test run: the README's start command runs it, with -Dlicence=accept or -Dlicence=decline
 * as the user's answer on the licence screen (no answer: it stops on that screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty default means no answer was given. Any value other than "accept" clicks decline
        // at the click step below, so -Dlicence=yes declines.
        String answer = System.getProperty("licence", "");
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // A started activity is taken to be the licence screen. Null means the licence was
        // accepted on an earlier start, so the start screen is printed at once.
        Intent licence = shadowOf(index.get()).getNextStartedActivity();
        if (licence == null) {
            show("Start screen", index.get());
            return;
        }
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, licence).setup().get();
        show("Licence screen", eula);
        if (answer.isEmpty()) {
            System.out.println("(answer with -Dlicence=accept or -Dlicence=decline)");
            return;
        }
        eula.findViewById(answer.equals("accept") ? R.id.btnLicAccept : R.id.btnLicDecline).performClick();
        System.out.println("> " + answer);
        // The licence screen's result code and intent are delivered to the start screen by hand,
        // using the same intent that started the licence screen.
        shadowOf(index.get()).receiveResult(licence, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
        // One 100 ms slice of the main looper lets the work posted by the result handling run
        // before isFinishing() is read.
        TestSupport.settle(0);
        if (index.get().isFinishing()) {
            System.out.println("The app closed.");
            return;
        }
        show("Start screen", index.get());
        // A second IndexActivity in the same run sees the stored answer, so whether it starts an
        // activity shows whether the acceptance was remembered.
        IndexActivity second = Robolectric.buildActivity(IndexActivity.class).setup().get();
        System.out.println("Second start opens: " + (shadowOf(second).getNextStartedActivity() == null
                ? "the start screen" : "the licence screen"));
    }

    private static void show(String title, Activity activity) throws Exception {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) throws Exception {
        // A hidden view returns before its children are visited, so nothing inside a hidden
        // container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is one. Its hint is printed, not its
        // content.
        if (view instanceof EditText) {
            System.out.println("[text field: " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Clickable TextViews, which include buttons, get the "[button]" prefix. TextViews
            // with empty text print nothing.
            System.out.println((view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // Only the part of the last loaded URL after the final '/' is opened as an asset. For
            // example, ".../eula.html" opens the asset "eula.html".
            try (InputStream page = view.getContext().getAssets().open(url.substring(url.lastIndexOf('/') + 1))) {
                // The page is reduced to plain text: (?s) lets the head match across lines, the
                // tags are then stripped, and runs of whitespace become single spaces.
                System.out.println(new String(page.readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]+>", "").replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println("[picture]");
        } else if (view instanceof ViewPager) {
            System.out.println("[demo pages: " + ((ViewPager) view).getAdapter().getCount() + "]");
        }
        // Children are printed after their parent's own line, in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
