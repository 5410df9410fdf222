package com.velvevo.durakgame;

import static com.velvevo.durakgame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TvTest {

    @Test
    public void createNewGameLaunchesTheWebAppAndStartsTheGame() throws Exception {
        IndexActivity index = startApp(true).get();
        createNewGame(index, "Ann", 3);
        // The launch carries the chosen player count and the app's language.
        assertEquals(3, tv().getLaunchParams().getInt("number"));
        assertEquals(App.EN, tv().getLaunchParams().getString("lang"));
        JSONObject enter = lastMessage("enterGame").getJSONObject("params");
        assertEquals("Ann", enter.getString("name"));
        assertEquals(App.APPLICATION_VERSION, enter.getInt("version"));
        // An image is sent even though no picture was picked in this test.
        assertFalse(enter.getString("image").isEmpty());

        // A currentPlayers message turns the create dialog into a waiting dialog that shows
        // "currentNumber of number players": here, "2 of 3 players".
        tv().send("{\"cmd\":\"currentPlayers\",\"params\":{\"number\":3,\"currentNumber\":2}}");
        settle(0);
        Dialog create = dialog(index, "createDialog");
        assertEquals(index.getString(R.string.waiting_players_title), shadowOf(create).getTitle());
        assertEquals("2 of 3 players", text(create, R.id.playersTV));

        tv().send("{\"cmd\":\"gameStarted\"}");
        settle(0);
        Intent game = nextStarted(index);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The default of -1 makes a missing GAME_TYPE extra fail the assertion.
        assertEquals(App.START_GAME_TYPE, game.getIntExtra(App.GAME_TYPE, -1));
        assertNull(dialog(index, "createDialog"));
    }

    @Test
    public void createOnARunningGameAsksThenRecreatesItWithinTheCountBounds() throws Exception {
        IndexActivity index = startApp(true).get();
        // A web app already running on the TV makes Create ask in gameExistsDialog instead of
        // opening createDialog.
        tv().startWebApp(Constants.WEB_APP_ID, new JSONObject());
        tap(index, "Bob", R.id.btnCreateGame);
        pickTv();
        settle(App.CHECK_IF_GAME_EXISTS_DELAY + 200);
        assertNull(dialog(index, "createDialog"));
        dialog(index, "gameExistsDialog").findViewById(R.id.btn_yes).performClick();
        settle(0);

        Dialog create = dialog(index, "createDialog");
        // The count starts at the minimum, so minus is disabled.
        assertFalse(create.findViewById(R.id.btn_minus).isEnabled());
        // A disabled button takes no taps: plus stops at the maximum.
        while (create.findViewById(R.id.btn_plus).isEnabled()) {
            create.findViewById(R.id.btn_plus).performClick();
        }
        // Plus turns itself off at 6, the maximum.
        assertEquals("6", text(create, R.id.number));
        create.findViewById(R.id.btn_create).performClick();
        settle(0);
        // Exactly two commands were received, with the recreate before the enter.
        assertEquals(Arrays.asList("recreateGame", "enterGame"), commands());
        assertEquals(6, lastMessage("recreateGame").getJSONObject("params").getInt("number"));
        // The same create dialog stays open, now waiting for players.
        assertEquals(index.getString(R.string.waiting_players_title), shadowOf(create).getTitle());
    }

    @Test
    public void connectingHandlesFailurePairingAndDisconnect() {
        IndexActivity index = startApp(true).get();
        tv().setReachable(false);
        tap(index, "Ann", R.id.btnCreateGame);
        pickTv();
        // With the TV unreachable, picking it shows the failure toast, clears the device and opens
        // no dialog.
        assertEquals(index.getString(R.string.connection_failed_toast), ShadowToast.getTextOfLatestToast());
        assertNull(App.getInstance().getmDevice());
        assertNull(dialog(index, "createDialog"));

        // Pairing: Cancel drops the connection.
        tv().setReachable(true);
        tv().setPairingRequired(true);
        tap(index, "Ann", R.id.btnJoinGame);
        pickTv();
        // Cancel on the pairing dialog drops the device and the connection, and leaves no join
        // dialog behind.
        dialog(index, "pairingAlertDialog").findViewById(R.id.btn_cancel).performClick();
        settle(0);
        assertNull(App.getInstance().getmDevice());
        assertNull(dialog(index, "joinDialog"));
        assertFalse(tv().isConnected());

        // Pairing accepted on the TV: the device is ready and joining goes on.
        tap(index, "Ann", R.id.btnJoinGame);
        pickTv();
        // Accepting on the TV closes the pairing dialog, and the join carries on to its waiting
        // state.
        tv().acceptPairing();
        settle(0);
        assertNull(dialog(index, "pairingAlertDialog"));
        assertEquals(index.getString(R.string.waiting_server_title), shadowOf(dialog(index, "joinDialog")).getTitle());

        tv().turnOff();
        settle(0);
        // Turning the TV off shows the disconnect toast, clears the device and closes the join
        // dialog.
        assertEquals(index.getString(R.string.device_disconnected_toast), ShadowToast.getTextOfLatestToast());
        assertNull(App.getInstance().getmDevice());
        assertNull(dialog(index, "joinDialog"));
    }

    @Test
    public void joinRetriesUntilTheGameRunsThenReturnsToIt() throws Exception {
        IndexActivity index = startApp(true).get();
        tap(index, "Ann", R.id.btnJoinGame);
        pickTv();
        // Through three retry delays with no running web app, the app sends nothing. Once the app
        // is running, one more delay is enough for enterGame.
        settle(3 * App.INFINITY_JOIN_DELAY);
        assertTrue(commands().isEmpty());
        tv().startWebApp(Constants.WEB_APP_ID, new JSONObject().put("number", 3));
        settle(App.INFINITY_JOIN_DELAY);
        assertEquals(Arrays.asList("enterGame"), commands());
        Dialog join = dialog(index, "joinDialog");
        assertEquals(index.getString(R.string.waiting_players_title), shadowOf(join).getTitle());
        tv().send("{\"cmd\":\"currentPlayers\",\"params\":{\"number\":3,\"currentNumber\":1}}");
        settle(0);
        // The join dialog shows the count in R.id.players, while the create dialog uses playersTV.
        assertEquals("1 of 3 players", text(join, R.id.players));

        tv().send("{\"cmd\":\"returnedToGame\"}");
        settle(0);
        Intent resume = nextStarted(index);
        // returnedToGame starts the game screen with the resume type, and after its start delay
        // the game screen's last command is getData.
        assertEquals(App.RESUME_GAME_TYPE, resume.getIntExtra(App.GAME_TYPE, -1));
        Robolectric.buildActivity(GameActivity.class, resume).setup();
        settle(App.BEFORE_START_DELAY);
        assertEquals("getData", commands().get(commands().size() - 1));
    }

    @Test
    public void joinRefusalsShowTheirStatesAndCancelTellsTheTv() {
        IndexActivity index = startApp(true).get();
        tv().startWebApp(Constants.WEB_APP_ID, new JSONObject());
        tap(index, "Ann", R.id.btnJoinGame);
        pickTv();
        Dialog join = dialog(index, "joinDialog");
        String[] messages = {"{\"cmd\":\"gameAlreadyPlaying\"}", "{\"cmd\":\"result\",\"params\":{\"code\":0}}",
                "{\"cmd\":\"result\",\"params\":{\"code\":1}}"};
        // A code of 0 gives the maximum-players title, and 1 gives the invalid-version title. Each
        // message retitles the same open join dialog.
        int[] titles = {R.string.game_already_playing_title, R.string.maximum_of_players_reached_title,
                R.string.invalid_version_title};
        for (int i = 0; i < messages.length; i++) {
            tv().send(messages[i]);
            settle(0);
            assertEquals(index.getString(titles[i]), shadowOf(join).getTitle());
        }
        tv().send("{\"cmd\":\"sameNameError\"}");
        // sameNameError closes the join dialog and opens sameNameDialog.
        settle(0);
        assertNull(dialog(index, "joinDialog"));
        assertNotNull(dialog(index, "sameNameDialog"));
        dialog(index, "sameNameDialog").findViewById(R.id.btn_ok).performClick();
        settle(0);

        // No TV is picked here: the device is still connected, so the tap goes straight to the
        // join dialog.
        tap(index, "Ann2", R.id.btnJoinGame);
        dialog(index, "joinDialog").cancel();
        settle(0);
        // Cancelling the join dialog makes playerDeparted the last command the TV received.
        assertEquals("playerDeparted", commands().get(commands().size() - 1));

        tap(index, "Ann3", R.id.btnJoinGame);
        tv().closeSession();
        settle(0);
        // A closed session shows its toast, clears App's session and closes the join dialog.
        assertEquals(index.getString(R.string.session_disconnected_toast), ShadowToast.getTextOfLatestToast());
        assertNull(App.getInstance().getSession());
        assertNull(dialog(index, "joinDialog"));
    }

    @Test
    public void gameResultForgetsTheLostSessionOrDevice() {
        IndexActivity index = startApp(true).get();
        createNewGame(index, "Ann", 2);
        tv().send("{\"cmd\":\"gameStarted\"}");
        settle(0);
        Intent game = nextStarted(index);
        // The same game intent is answered three times. A state of 2 keeps the session, 1 forgets
        // the session but keeps the device, and 0 forgets the device as well.
        shadowOf(index).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra(App.RESULT_STATE_KEY, 2));
        assertNotNull(App.getInstance().getSession());
        shadowOf(index).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra(App.RESULT_STATE_KEY, 1));
        assertNull(App.getInstance().getSession());
        assertNotNull(App.getInstance().getmDevice());
        shadowOf(index).receiveResult(game, Activity.RESULT_OK, new Intent().putExtra(App.RESULT_STATE_KEY, 0));
        assertNull(App.getInstance().getmDevice());
    }

    /**
     * Reads the text of a TextView inside a dialog; the cast fails if the id belongs to another
     * kind of view.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
