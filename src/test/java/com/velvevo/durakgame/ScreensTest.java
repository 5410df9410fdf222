package com.velvevo.durakgame;

import static com.velvevo.durakgame.TestSupport.nextStarted;
import static com.velvevo.durakgame.TestSupport.settle;
import static com.velvevo.durakgame.TestSupport.tv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvevo.durakgame.activities.ErrorActivity;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.activities.InfoActivity;
import com.velvevo.durakgame.activities.SettingsActivity;
import com.velvevo.durakgame.activities.StatisticsActivity;
import com.velvevo.durakgame.daoImpl.PlayerDaoImpl;
import com.velvevo.durakgame.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Settings, statistics, info and crash screens, opened from the start screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The screens that open() built; closed after each test so their databases close. */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Default handler from before the test, put back afterwards so the app's crash handler does
     * not carry into later tests.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void saveCrashHandler() {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreCrashHandlerAndCloseScreens() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        for (ActivityController<?> screen : opened) {
            // The lifecycle runs in order (pause, stop, destroy), as a real shutdown would.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    @Test
    public void settingsAreStoredShownAgainAndReadByTheGame() throws Exception {
        IndexActivity index = TestSupport.startApp(true).get();
        SettingsActivity settings = open(index, R.id.btnSettings, SettingsActivity.class);
        // Language position 1 is stored as App.RU, as asserted below.
        spinner(settings, R.id.language_spinner).setSelection(1);
        spinner(settings, R.id.sort_spinner).setSelection(App.SORT_NORMAL);
        spinner(settings, R.id.confirm_take_spinner).setSelection(App.CONFIRM_TAKE_YES);
        SeekBar bar = settings.findViewById(R.id.sb_volume);
        // The drag is replayed as start, progress change, stop, the order a real touch produces,
        // so a listener that saves only when tracking stops still records 40.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        settle(0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(App.RU, prefs.getString(settings.getString(R.string.pref_locale_key), null));
        assertEquals(App.SORT_NORMAL, prefs.getInt(settings.getString(R.string.pref_sorting_key), -1));
        assertEquals(App.CONFIRM_TAKE_YES, prefs.getInt(settings.getString(R.string.pref_confirm_take_key), -1));
        assertEquals(40, prefs.getInt(settings.getString(R.string.pref_volume_key), -1));

        // A second settings screen must read the stored values back into its spinners, seek bar
        // and percent label.
        SettingsActivity again = open(index, R.id.btnSettings, SettingsActivity.class);
        assertEquals(1, spinner(again, R.id.language_spinner).getSelectedItemPosition());
        assertEquals(App.SORT_NORMAL, spinner(again, R.id.sort_spinner).getSelectedItemPosition());
        assertEquals(App.CONFIRM_TAKE_YES, spinner(again, R.id.confirm_take_spinner).getSelectedItemPosition());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.sb_volume)).getProgress());
        assertEquals("40%", text(again, R.id.tv_volume));

        // The game as startGame() makes it, from this start screen (its licence is answered).
        TestSupport.createNewGame(index, "Ann", 2);
        // The chosen language reaches the TV launch parameters under "lang".
        assertEquals(App.RU, tv().getLaunchParams().getString("lang"));
        tv().send("{\"cmd\":\"gameStarted\"}");
        settle(0);
        // The gameStarted reply makes the start screen launch the game, passing the settings as
        // extras; volume 40 arrives as 0.4f (40 / 100).
        Intent game = nextStarted(index);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(App.SORT_NORMAL, game.getIntExtra("sortMeathod", -1));
        assertEquals(App.CONFIRM_TAKE_YES, game.getIntExtra("confirmTake", -1));
        assertEquals(0.4f, game.getFloatExtra("volume", -1), 0.0001f);
    }

    @Test
    public void settingsFallBackOnInvalidStoredValues() {
        IndexActivity index = TestSupport.startApp(true).get();
        // Every stored value is out of range: "xx" is no offered language, 101 is above the volume
        // maximum, and 3 and 2 are outside the spinners. commit() writes synchronously, so the
        // screen opened next reads them.
        PreferenceManager.getDefaultSharedPreferences(index).edit()
                .putString(index.getString(R.string.pref_locale_key), "xx")
                .putInt(index.getString(R.string.pref_volume_key), 101)
                .putInt(index.getString(R.string.pref_sorting_key), 3)
                .putInt(index.getString(R.string.pref_confirm_take_key), 2)
                .commit();
        SettingsActivity settings = open(index, R.id.btnSettings, SettingsActivity.class);
        // The fallbacks are language 0, volume clamped to 100, and position 1 for both sort and
        // take confirmation.
        assertEquals(0, spinner(settings, R.id.language_spinner).getSelectedItemPosition());
        assertEquals(100, ((SeekBar) settings.findViewById(R.id.sb_volume)).getProgress());
        assertEquals("100%", text(settings, R.id.tv_volume));
        assertEquals(1, spinner(settings, R.id.sort_spinner).getSelectedItemPosition());
        assertEquals(1, spinner(settings, R.id.confirm_take_spinner).getSelectedItemPosition());
    }

    @Test
    public void finishedGamesShowOnStatisticsAndClearingAsksFirst() {
        TestSupport.startGame();
        // The three results are recorded for Ann, the player startGame() creates; gameStarted
        // begins each following round.
        gameOver(true);
        tv().send("{\"cmd\":\"gameStarted\"}");
        gameOver(false);
        tv().send("{\"cmd\":\"gameStarted\"}");
        gameOver(true);

        // The user comes back to the start screen later (the licence stays accepted).
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        StatisticsActivity stats = open(index, R.id.btnStatistics, StatisticsActivity.class);
        TableLayout table = stats.findViewById(R.id.playerTableLayout);
        // Row 0 is not a player row, so a single player gives two children.
        assertEquals(2, table.getChildCount());
        TableRow ann = (TableRow) table.getChildAt(1);
        assertEquals("Ann", text(ann, R.id.playerNameTextView));
        assertEquals("3", text(ann, R.id.playerGamesTextView));
        assertEquals("2", text(ann, R.id.playerWinsTextView));
        assertEquals("1", text(ann, R.id.playerDefeatsTextView));

        // Cancel must close the dialog and keep the rows; Yes closes it and leaves only row 0.
        clearDialog(stats).findViewById(R.id.btn_cancel).performClick();
        settle(0);
        assertNull(stats.getFragmentManager().findFragmentByTag("clearStatisticDialog"));
        assertEquals(2, table.getChildCount());

        clearDialog(stats).findViewById(R.id.btn_yes).performClick();
        settle(0);
        assertNull(stats.getFragmentManager().findFragmentByTag("clearStatisticDialog"));
        assertEquals(1, table.getChildCount());
    }

    @Test
    public void statisticsListMostWinsFirstThenFewestDefeats() {
        IndexActivity index = TestSupport.startApp(true).get();
        // The DAO is filled and closed before the screen opens, so the statistics come only from
        // the database.
        PlayerDaoImpl dao = new PlayerDaoImpl(index);
        dao.open();
        addGames(dao, "Ada", 1, 2);
        addGames(dao, "Bob", 2, 5);
        addGames(dao, "Cy", 1, 0);
        dao.close();
        StatisticsActivity stats = open(index, R.id.btnStatistics, StatisticsActivity.class);
        TableLayout table = stats.findViewById(R.id.playerTableLayout);
        assertEquals(4, table.getChildCount());
        // Bob leads with 2 wins; Cy and Ada tie on 1 win, and Cy's 0 defeats put him ahead of
        // Ada's 2.
        assertEquals("Bob", text(table.getChildAt(1), R.id.playerNameTextView));
        assertEquals("Cy", text(table.getChildAt(2), R.id.playerNameTextView));
        assertEquals("Ada", text(table.getChildAt(3), R.id.playerNameTextView));
    }

    @Test
    public void infoShowsVersionAndReplyRefusesEmptyTextThenSendsMail() {
        IndexActivity index = TestSupport.startApp(true).get();
        InfoActivity info = open(index, R.id.btnInfo, InfoActivity.class);
        assertEquals("Version 1.0.7", text(info, R.id.tvVersion));

        Dialog reply = replyDialog(info);
        // An empty message only raises a toast: the dialog stays open and no intent is started.
        reply.findViewById(R.id.btn_send).performClick();
        settle(0);
        assertEquals(info.getString(R.string.reply_empty_text_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isShowing());
        assertNull(nextStarted(info));

        ((EditText) reply.findViewById(R.id.et_message)).setText("Nice game");
        reply.findViewById(R.id.btn_send).performClick();
        settle(0);
        // The mail goes out through a chooser wrapping a mailto SENDTO intent whose text contains
        // the typed message.
        Intent chooser = nextStarted(info);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Nice game"));
        assertNull(info.getFragmentManager().findFragmentByTag("replyDialog"));

        // Once closed, Write to us opens the dialog again.
        assertTrue(replyDialog(info).isShowing());
    }

    @Test
    public void crashOpensErrorScreenWithTraceAndBackLeadsToStart() {
        IndexActivity index = TestSupport.startApp(true).get();
        StatisticsActivity stats = open(index, R.id.btnStatistics, StatisticsActivity.class);
        // The default handler is called directly, so the test thread keeps running; the handler
        // installed at app start then launches the error screen and kills the process.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        Intent crash = nextStarted(stats);
        assertEquals(ErrorActivity.class.getName(), crash.getComponent().getClassName());
        String trace = crash.getStringExtra(App.ERROR_EXTRA_KEY);
        assertTrue(trace.contains("RuntimeException: boom"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The error screen is built from the crash intent, so it receives the trace extra to
        // display.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
        assertEquals(trace, text(error, R.id.tv_error));
        // Back must start the start screen and finish the error screen.
        error.onBackPressed();
        assertEquals(IndexActivity.class.getName(), nextStarted(error).getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void releaseDatabaseStartsEmptyAndUpgradeRecreatesThePlayerTable() {
        Context context = RuntimeEnvironment.getApplication();
        // A new helper creates the release database, whose player table starts empty.
        DbOpenHelper helper = new DbOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "player"));

        // The DAO's writes land in the database that the helper opened, as the count through db
        // shows.
        PlayerDaoImpl dao = new PlayerDaoImpl(context);
        dao.open();
        dao.addNewGame("Ann", true);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "player"));

        // Calling onUpgrade directly from version 1 to 2 recreates the player table, so both the
        // raw count and the DAO see no players.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "player"));
        assertTrue(dao.getPlayers().isEmpty());
        dao.close();
        helper.close();
    }

    /** Taps a menu button and builds the screen that it starts. */
    private <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        // settle(0) runs the click's queued work before nextStarted() reads the launched intent,
        // which is null when nothing started.
        from.findViewById(button).performClick();
        settle(0);
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the launched intent passes its extras to the screen; the controller is
        // kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        settle(0);
        return controller.get();
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overload for views such as table rows, which are not activities.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void gameOver(boolean won) {
        // The boolean is written into the JSON as a literal true or false.
        tv().send("{\"cmd\":\"gameOver\",\"params\":{\"isWon\":" + won + "}}");
        settle(0);
    }

    private static void addGames(PlayerDaoImpl dao, String name, int wins, int defeats) {
        // The first wins iterations are won games and the rest are defeats, so Bob with 2 and 5
        // gets 7 games, 2 of them won.
        for (int i = 0; i < wins + defeats; i++) {
            dao.addNewGame(name, i < wins);
        }
    }

    private static Dialog clearDialog(StatisticsActivity stats) {
        stats.findViewById(R.id.btnClearStatistics).performClick();
        settle(0);
        // The dialog is looked up by its fragment tag, which is also the tag the tests check to
        // confirm it was dismissed.
        Dialog dialog = TestSupport.dialog(stats, "clearStatisticDialog");
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Dialog replyDialog(InfoActivity info) {
        info.findViewById(R.id.btn_reply).performClick();
        settle(0);
        Dialog dialog = TestSupport.dialog(info, "replyDialog");
        assertNotNull(dialog);
        return dialog;
    }
}
