package com.velvevo.durakgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.connectsdk.standin.StandInTv;
import com.velvevo.durakgame.activities.EULAActivity;
import com.velvevo.durakgame.activities.IndexActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the tests: the start as a user makes it, and waiting for the main thread.
 */
final class TestSupport {

    private static PausedExecutorService backgroundTasks;

    private TestSupport() {
    }

    /** Runs AsyncTasks' background parts on a paused executor that settle() drains. */
    static void pauseBackgroundTasks() {
        backgroundTasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
    }

    /** Lets the main thread, the background tasks and the clock run for the given time. */
    static void settle(long millis) {
        for (long waited = 0; waited <= millis; waited += 100) {
            if (backgroundTasks != null) {
                backgroundTasks.runAll();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The launcher started; its licence screen answered as the user answers it. */
    static ActivityController<IndexActivity> startApp(boolean accept) {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        Intent licence = shadowOf(index.get()).getNextStartedActivity();
        assertEquals(EULAActivity.class.getName(), licence.getComponent().getClassName());
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, licence).setup().get();
        eula.findViewById(accept ? R.id.btnLicAccept : R.id.btnLicDecline).performClick();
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
            commands.add(message.optString("cmd"));
        }
        return commands;
    }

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
}
