package com.velvevo.durakgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.connectsdk.standin.StandInTv;
import com.velvevo.durakgame.activities.EULAActivity;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the tests: the start as a user makes it, and waiting for the main thread.
 */
final class TestSupport {

    /**
     * Stays null until pauseBackgroundTasks() runs; this class never resets it, so it stays set
     * for later tests in the same JVM.
     */
    private static PausedExecutorService backgroundTasks;

    private TestSupport() {
    }

    /** Runs AsyncTasks' background parts on a paused executor that settle() drains. */
    static PausedExecutorService pauseBackgroundTasks() {
        backgroundTasks = new PausedExecutorService();
        // Once overridden, AsyncTask background work only runs when settle() calls runAll(), so a
        // test that pauses tasks must settle.
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
        return backgroundTasks;
    }

    /** Lets the main thread, the background tasks and the clock run for the given time. */
    static void settle(long millis) {
        // Runs millis / 100 + 1 slices, so settle(0) still advances the clock by 100 ms. For
        // example, settle(250) runs slices at 0, 100 and 200, which is 300 ms in all.
        for (long waited = 0; waited <= millis; waited += 100) {
            if (backgroundTasks != null) {
                // Background work runs before the looper idles, so results it posts to the main
                // thread are delivered in the same slice.
                backgroundTasks.runAll();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The launcher started; its licence screen answered as the user answers it. */
    static ActivityController<IndexActivity> startApp(boolean accept) {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Intent licence = shadowOf(index.get()).getNextStartedActivity();
        // This fails if no licence screen was started, for example after an earlier accepted start
        // in the same test, so startApp() suits only the first start of a test.
        assertEquals(EULAActivity.class.getName(), licence.getComponent().getClassName());
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, licence).setup().get();
        eula.findViewById(accept ? R.id.btnLicAccept : R.id.btnLicDecline).performClick();
        // The licence result goes back by hand, with the same intent the start screen used.
        shadowOf(index.get()).receiveResult(licence, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
        settle(0);
        return index;
    }

    static StandInTv tv() {
        return StandInTv.get();
    }

    /** The commands that the TV received, oldest first. */
    static List<String> commands() {
        List<String> commands = new ArrayList<>();
        for (JSONObject message : tv().getMessages()) {
            // Messages without "cmd" add an empty string.
            commands.add(message.optString("cmd"));
        }
        return commands;
    }

    /**
     * Scans every message and keeps the latest one whose cmd matches, or returns null when none
     * does.
     */
    static JSONObject lastMessage(String cmd) {
        JSONObject found = null;
        for (JSONObject message : tv().getMessages()) {
            if (message.optString("cmd").equals(cmd)) {
                found = message;
            }
        }
        return found;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the player's name and taps the button, as on the start screen. */
    static void tap(IndexActivity index, String name, int buttonId) {
        ((EditText) index.findViewById(R.id.et_name)).setText(name);
        index.findViewById(buttonId).performClick();
        settle(0);
    }

    /** Picks the first TV that the picker lists. */
    static void pickTv() {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = findList(picker.getWindow().getDecorView());
        // Clicks position 0 with the first row view. Settling then lets the pick handler and the
        // connection to the TV run.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(0);
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The dialog of the shown DialogFragment with this tag, or null. */
    static Dialog dialog(Activity activity, String tag) {
        // Only looks in the framework fragment manager. A fragment that has no dialog also gives
        // null.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** Create game with no game on the TV: the TV picked, the count set, Create tapped. */
    static void createNewGame(IndexActivity index, String name, int players) {
        tap(index, name, R.id.btnCreateGame);
        pickTv();
        // Waits past the app's own check of whether a game exists, with 200 ms to spare, so that
        // createDialog is up.
        settle(App.CHECK_IF_GAME_EXISTS_DELAY + 200);
        Dialog create = dialog(index, "createDialog");
        // One plus tap for each player above App.MIN_PLAYERS. A count at or below the minimum taps
        // nothing.
        for (int i = App.MIN_PLAYERS; i < players; i++) {
            create.findViewById(R.id.btn_plus).performClick();
        }
        create.findViewById(R.id.btn_create).performClick();
        settle(200);
    }

    /** A new game of two created by "Ann", started by the TV, and its game screen opened. */
    static ActivityController<GameActivity> startGame() {
        IndexActivity index = startApp(true).get();
        createNewGame(index, "Ann", 2);
        // Once the TV reports the start, the start screen queues the GameActivity intent, and the
        // game screen is built from it.
        tv().send("{\"cmd\":\"gameStarted\"}");
        settle(0);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, nextStarted(index)).setup();
        // Waits the game screen's start delay so its delayed start work has run.
        settle(App.BEFORE_START_DELAY);
        return game;
    }
}
