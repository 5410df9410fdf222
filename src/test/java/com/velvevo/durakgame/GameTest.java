/*
 * Drives GameActivity through whole rounds: JSON messages reach the screen through tv().send,
 * touches and clicks act as the player, and the checks read views, toasts, dialogs, stored totals,
 * the closing result and the list of sent commands. tvSends turns readable single-quoted JSON into
 * real JSON and then gives the screen time through settle, while drag, touch and click build the
 * player's input. The first tests cover what the player does; the later ones cover rules and error
 * paths such as malformed messages, recreation and leaving while an animation is pending.
 */
package com.velvevo.durakgame;

import static com.velvevo.durakgame.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.daoImpl.PlayerDaoImpl;
import com.velvevo.durakgame.fragments.JoinDialogFragment;
import com.velvevo.durakgame.model.Player;
import com.velvevo.durakgame.views.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play a round: the game screen driven by the TV stand-in's messages and the player's touches. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    // Spades (1..9) are trumps, so the hand sorts to 12, 20, 30, 2, 5.
    private static final String DEAL = "{'cmd':'sendCards','params':{'cards':[5,20,12,30,2],'trump':1}}";

    /** A message from the TV (JSON written with ' for "), and time for it and its animations. */
    private static void tvSends(String json) {
        // Tests that must act mid-animation pass their own shorter time instead.
        tvSends(json, 3000);
    }

    private static void tvSends(String json, long millis) {
        // Only ' is replaced, so texts inside the messages cannot contain an apostrophe.
        tv().send(json.replace('\'', '"'));
        settle(millis);
    }

    private static ActivityController<GameActivity> dealtGame() {
        pauseBackgroundTasks();
        ActivityController<GameActivity> game = startGame();
        // After the default wait the five dealt cards are in the hand, sorted as DEAL's comment
        // gives.
        tvSends(DEAL);
        return game;
    }

    /** Card codes of the hand, in the order of their views in the layout. */
    private static List<Integer> hand(Activity game) {
        // The hand's CardViews sit in layout1 in display order, so the list checks the sort as
        // well as the contents.
        ViewGroup layout = game.findViewById(R.id.layout1);
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            codes.add(((CardView) layout.getChildAt(i)).getCardCode());
        }
        return codes;
    }

    /** Touches a card below its resting line, moves up to the finger's y toY and lets go. */
    private static void drag(Activity game, int code, float toY) {
        // Card views carry their card code as view id, so findViewById(code) finds the card.
        View card = game.findViewById(code);
        // The press starts 50 below getyStart; a 10-pixel move comes before the jump to toY, and
        // the finger lifts at toY.
        float y = CardView.getyStart() + 50;
        touch(card, MotionEvent.ACTION_DOWN, y);
        touch(card, MotionEvent.ACTION_MOVE, y - 10);
        touch(card, MotionEvent.ACTION_MOVE, toY);
        touch(card, MotionEvent.ACTION_UP, toY);
        settle(2000);
    }

    private static void touch(View card, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 and down time equals event time; only y matters to the drag.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** Taps a button of the game screen, which must be shown. */
    private static void click(Activity game, int id) {
        // performClick works on hidden views too, so the visibility check makes a hidden button
        // fail the test instead of firing.
        assertEquals(View.VISIBLE, visibility(game, id));
        game.findViewById(id).performClick();
        settle(500);
    }

    private static void click(Dialog dialog, int id) {
        // Dialog buttons are clicked without a visibility check.
        dialog.findViewById(id).performClick();
        settle(500);
    }

    private static String lastCommand() {
        // Throws when nothing has been sent yet.
        return commands().get(commands().size() - 1);
    }

    private static String roleText(Activity game) {
        return ((TextView) game.findViewById(R.id.tvRoleMsg)).getText().toString();
    }

    private static int visibility(Activity game, int id) {
        return game.findViewById(id).getVisibility();
    }

    private static int trumpImage(Activity game) {
        // The drawable's shadow gives the resource id it was made from, compared with
        // R.drawable.suit_N.
        return shadowOf(((ImageView) game.findViewById(R.id.trumpView)).getDrawable()).getCreatedFromResId();
    }

    private static void assertClosed(Activity game, int state) {
        assertTrue(game.isFinishing());
        // With -1 as default, a result without the state extra fails the comparison.
        assertEquals(state, shadowOf(game).getResultIntent().getIntExtra(App.RESULT_STATE_KEY, -1));
    }

    private static Player ann(Activity game) {
        // A separate DAO on the game's context reads what the screen stored.
        PlayerDaoImpl dao = new PlayerDaoImpl(game);
        dao.open();
        List<Player> players = dao.getPlayers();
        dao.close();
        // Exactly one stored player, named Ann, or the check fails.
        assertEquals(1, players.size());
        assertEquals("Ann", players.get(0).getName());
        return players.get(0);
    }

    // The jobs

    @Test
    public void dealtHandIsSortedTrumpsLast() {
        GameActivity game = dealtGame().get();
        // Before any card arrives the phone has sent exactly enterGame, then readyForGame.
        assertEquals(Arrays.asList("enterGame", "readyForGame"), commands());
        // Non-trump cards come first in ascending code, then the spades 2 and 5.
        assertEquals(Arrays.asList(12, 20, 30, 2, 5), hand(game));
    }

    @Test
    public void roleShowsItsTextButtonsAndTrump() {
        GameActivity game = startGame().get();
        // As defender the take button shows and no-cards hides; trump 2 picks suit_2.
        tvSends("{'cmd':'setRole','params':{'role':'defender','trump':2}}");
        assertEquals(game.getString(R.string.role_defender_msg), roleText(game));
        assertEquals(View.VISIBLE, visibility(game, R.id.tvRoleMsg));
        assertEquals(View.VISIBLE, visibility(game, R.id.btnTake));
        assertEquals(View.GONE, visibility(game, R.id.btnNoCards));
        assertEquals(View.VISIBLE, visibility(game, R.id.btn_log));
        assertEquals(View.VISIBLE, visibility(game, R.id.trumpView));
        assertEquals(R.drawable.suit_2, trumpImage(game));

        // Attacker swaps the two action buttons; log button and trump stay.
        tvSends("{'cmd':'setRole','params':{'role':'attacker','trump':2}}");
        assertEquals(game.getString(R.string.role_attacker_msg), roleText(game));
        assertEquals(View.GONE, visibility(game, R.id.btnTake));
        assertEquals(View.VISIBLE, visibility(game, R.id.btnNoCards));

        // An observer gets neither action button.
        tvSends("{'cmd':'setRole','params':{'role':'observer','trump':2}}");
        assertEquals(game.getString(R.string.role_observer_msg), roleText(game));
        assertEquals(View.GONE, visibility(game, R.id.btnTake));
        assertEquals(View.GONE, visibility(game, R.id.btnNoCards));

        // sendTrump changes only the trump image.
        tvSends("{'cmd':'sendTrump','params':{'trump':4}}");
        assertEquals(R.drawable.suit_4, trumpImage(game));
    }

    @Test
    public void draggingCardUpPlaysIt() {
        GameActivity game = dealtGame().get();
        // Releasing at y 10 plays the card: 20 goes out in sendCard and leaves the hand at once,
        // before any answer.
        drag(game, 20, 10);
        assertEquals(20, lastMessage("sendCard").optJSONObject("params").optInt("card"));
        assertEquals(Arrays.asList(12, 30, 2, 5), hand(game));
    }

    @Test
    public void refusedCardShowsErrorAndComesBack() {
        GameActivity game = dealtGame().get();
        drag(game, 20, 10);
        // The wait stops 200 ms short of RESPONSE_CARD_DELAY, so the toast naming both cards is up
        // while card 20 is still out of the hand.
        tvSends("{'cmd':'response','params':{'card':20,'card2':3,'code':2}}", App.RESPONSE_CARD_DELAY - 200);
        assertEquals("7 of Diamonds does not beat 8 of Spades", ShadowToast.getTextOfLatestToast());
        assertFalse(hand(game).contains(20));
        // Once the delay has passed, card 20 is back in its sorted place.
        settle(3000);
        assertEquals(Arrays.asList(12, 20, 30, 2, 5), hand(game));
    }

    @Test
    public void takeButtonSendsTake() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'defender','trump':1}}");
        click(game, R.id.btnTake);
        assertEquals("take", lastCommand());
        // With the setting at its default no confirm dialog opens; take goes out on the tap.
        assertNull(dialog(game, GameActivity.CONFIRM_TAKE_DIALOG_TAG));
    }

    @Test
    public void takeWithConfirmationSetAsksFirst() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is in place before startGame reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_confirm_take_key), App.CONFIRM_TAKE_YES).commit();
        GameActivity game = startGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'defender','trump':1}}");
        int sent = commands().size();
        click(game, R.id.btnTake);
        click(dialog(game, GameActivity.CONFIRM_TAKE_DIALOG_TAG), R.id.btn_cancel);
        // Cancel sends nothing.
        assertEquals(sent, commands().size());

        click(game, R.id.btnTake);
        click(dialog(game, GameActivity.CONFIRM_TAKE_DIALOG_TAG), R.id.btn_yes);
        // Yes sends take exactly once and closes the dialog.
        assertEquals(Arrays.asList("take"), commands().subList(sent, commands().size()));
        assertNull(dialog(game, GameActivity.CONFIRM_TAKE_DIALOG_TAG));
    }

    @Test
    public void noCardsButtonSendsNoCards() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'attacker','trump':1}}");
        // The attacker's no-cards button sends noCards.
        click(game, R.id.btnNoCards);
        assertEquals("noCards", lastCommand());
    }

    @Test
    public void historyFillsTheLogKeepingTheNewestLines() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'observer','trump':1}}");
        // Actions 1, 0 and 2 give attack, beat and take lines, with card codes written as card
        // names.
        tvSends("{'cmd':'history','params':{'player':'Bob','action':1,'card':10}}");
        tvSends("{'cmd':'history','params':{'player':'Ann','action':0,'card':14}}");
        tvSends("{'cmd':'history','params':{'player':'Bob','action':2}}");
        click(game, R.id.btn_log);
        // The log dialog opens after the three entries, so it shows the stored history.
        TextView log = dialog(game, GameActivity.LOG_DIALOG_TAG).findViewById(R.id.tv_log);
        assertEquals("Bob attacks with 6 of Clubs\nAnn beats with 10 of Clubs\nBob takes the cards\n",
                log.getText().toString());

        // The open log follows the game: 4 + 9 lines leave the newest 10, from "Ann is out".
        tvSends("{'cmd':'history','params':{'player':'Ann','action':3}}");
        // Action 4 needs no player; the loop adds MAX_LOG_SIZE - 1 lines of it.
        for (int i = 1; i < App.MAX_LOG_SIZE; i++) {
            tvSends("{'cmd':'history','params':{'action':4}}");
        }
        String[] lines = log.getText().toString().split("\n");
        // The first three lines have dropped out, so Ann's exit line comes first.
        assertEquals(App.MAX_LOG_SIZE, lines.length);
        assertEquals("Ann is out of the game", lines[0]);
        assertEquals("Next turn", lines[App.MAX_LOG_SIZE - 1]);
    }

    @Test
    public void infoShowsPlayerTextOrElseTheMessage() {
        startGame();
        // With a known code, the player's text wins over msg.
        tvSends("{'cmd':'info','params':{'msg':'x','player':'Bob','code':2}}");
        assertEquals("Bob has left the game", ShadowToast.getTextOfLatestToast());
        tvSends("{'cmd':'info','params':{'msg':'The TV restarts'}}");
        assertEquals("The TV restarts", ShadowToast.getTextOfLatestToast());
        // A code outside the info texts falls back to the message; with none, nothing shows.
        tvSends("{'cmd':'info','params':{'msg':'Round 2','player':'Bob','code':9}}");
        assertEquals("Round 2", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        tvSends("{'cmd':'info','params':{'player':'Bob'}}");
        // No message and no usable code: the toast count stays the same.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void reportOpensMailChooserWithTheLog() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'sendReport','params':{'log':'round 3 stuck'}}");
        // The report arrives as a chooser around a mailto SENDTO intent.
        Intent chooser = nextStarted(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail text ends with the log from the message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("round 3 stuck"));
        // The app's own report mail starts from the application, so in a task of its own.
        App.getInstance().sendEmail("round 3 stuck");
        Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The flag is tested by mask, as the intent may carry other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void gameOverStoresTotalsAndOffersPlayAgainOrExit() {
        GameActivity game = dealtGame().get();
        tvSends("{'cmd':'gameOver','params':{'isWon':true}}");
        // A win is stored at once as Ann's first win.
        assertEquals(1, ann(game).getWins());
        // The hand is emptied at game over.
        assertTrue(hand(game).isEmpty());
        click(dialog(game, "gameOverDialog"), R.id.btnAgain);
        // Play again sends playAgain and reopens the join dialog, waiting for players.
        assertEquals("playAgain", lastCommand());
        JoinDialogFragment join = (JoinDialogFragment) game.getFragmentManager().findFragmentByTag("joinDialog");
        assertEquals(JoinDialogFragment.State.WAITING_FOR_PLAYERS, join.getState());
        assertTrue(join.getDialog().isShowing());

        // The next round starts: the waiting dialog closes and the screen stays.
        tvSends("{'cmd':'gameStarted'}");
        assertNull(game.getFragmentManager().findFragmentByTag("joinDialog"));
        assertFalse(game.isFinishing());

        tvSends("{'cmd':'gameOver','params':{'isWon':false}}");
        // The loss is added to the same row; wins stay at 1.
        assertEquals(1, ann(game).getWins());
        assertEquals(1, ann(game).getDefeats());
        click(dialog(game, "gameOverDialog"), R.id.btnExit);
        // Exit sends doNotPlayAgain and closes with EXIT_GAME, which in IndexActivity keeps device
        // and session.
        assertEquals("doNotPlayAgain", lastCommand());
        assertClosed(game, App.EXIT_GAME);
    }

    @Test
    public void leavingAsksFirstAndExitEndsTheGame() {
        GameActivity game = startGame().get();
        int sent = commands().size();
        game.onBackPressed();
        settle(500);
        // Cancel keeps the game: nothing sent, screen still open.
        click(dialog(game, "leaveGameDialog"), R.id.btn_cancel);
        assertEquals(sent, commands().size());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        settle(500);
        click(dialog(game, "leaveGameDialog"), R.id.btn_exit);
        // Exit sends playerExited and finishes the screen.
        assertEquals("playerExited", lastCommand());
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingForNowDepartsTheGame() {
        GameActivity game = startGame().get();
        game.onBackPressed();
        settle(500);
        click(dialog(game, "leaveGameDialog"), R.id.btn_depart);
        // Depart sends playerDeparted instead, and also finishes the screen.
        assertEquals("playerDeparted", lastCommand());
        assertTrue(game.isFinishing());
    }

    // One start a test, as each disconnect closes the screen.
    @Test
    public void gameExitOnTheTvClosesTheGame() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'gameExit'}");
        // The TV's gameExit closes the screen with EXIT_GAME.
        assertClosed(game, App.EXIT_GAME);
    }

    @Test
    public void sessionLossClosesTheGame() {
        GameActivity game = startGame().get();
        tv().closeSession();
        settle(500);
        // This state makes IndexActivity clear the session but keep the device.
        assertClosed(game, App.WEB_APP_SESSION_DISCONNECTED_STATE);
    }

    @Test
    public void tvTurnedOffClosesTheGame() {
        GameActivity game = startGame().get();
        tv().turnOff();
        settle(500);
        // This state makes IndexActivity clear both device and session, so the next game opens the
        // picker.
        assertClosed(game, App.DEVICE_DISCONNECTED_STATE);
    }

    // Rules and error paths under the jobs

    @Test
    public void newCardsJoinOnceAndSortWithTheLatestTrump() {
        GameActivity game = dealtGame().get();
        // A card already held and codes outside 1..36 are dropped; no trump keeps spades.
        tvSends("{'cmd':'sendCards','params':{'cards':[20,0,37,7]}}");
        // Card 7, a spade, sorts after 5 among the trumps, and 20 is held only once.
        assertEquals(Arrays.asList(12, 20, 30, 2, 5, 7), hand(game));
        // setTrump changes the sorting trump to clubs (10..18) for the next cards.
        tvSends("{'cmd':'setTrump','params':{'trump':2}}");
        tvSends("{'cmd':'sendCards','params':{'cards':[25]}}");
        // With clubs as trump the spades 2, 5 and 7 lose their place at the end and come first,
        // while 12 moves last.
        assertEquals(Arrays.asList(2, 5, 7, 20, 25, 30, 12), hand(game));
    }

    @Test
    public void dragsThatDoNotReachTheTopOrComeMidDealKeepTheCard() {
        GameActivity game = dealtGame().get();
        drag(game, 20, 60); // the card top stops at y 10, still on the table
        // No sendCard went out and the card stayed in the hand.
        assertNull(lastMessage("sendCard"));
        assertEquals(Arrays.asList(12, 20, 30, 2, 5), hand(game));

        tvSends("{'cmd':'sendCards','params':{'cards':[7]}}", 0); // card 7 is still being dealt
        drag(game, 20, 10);
        // While a card is being dealt a drag plays nothing.
        assertNull(lastMessage("sendCard"));
        // Card 7 has joined once its deal finished.
        assertEquals(Arrays.asList(12, 20, 30, 2, 5, 7), hand(game));
    }

    @Test
    public void refusalTextFallsBackAndOnlyANamedCardReturns() {
        GameActivity game = dealtGame().get();
        drag(game, 20, 10);
        // A one-card error shows its plain text; with no card given nothing comes back.
        tvSends("{'cmd':'response','params':{'code':1}}");
        assertEquals("It is not your turn", ShadowToast.getTextOfLatestToast());
        // Card 20 stays out, since no card was named.
        assertEquals(Arrays.asList(12, 30, 2, 5), hand(game));
        // An unknown code shows the message.
        tvSends("{'cmd':'response','params':{'card':20,'code':9,'msg':'Wait for the deal'}}");
        assertEquals("Wait for the deal", ShadowToast.getTextOfLatestToast());
        // The named card 20 returns to its place.
        assertEquals(Arrays.asList(12, 20, 30, 2, 5), hand(game));
    }

    @Test
    public void dealtCardJoinsTheHandOnlyOnTheMainThread() {
        PausedExecutorService background = pauseBackgroundTasks();
        ActivityController<GameActivity> controller = startGame();
        tvSends(DEAL, 0);
        // The dealing task's background part has run; the main thread has not taken its result.
        background.runAll();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Nothing saved: a card counts as held only once the main thread has taken the dealing
        // task's result.
        assertEquals(0, saved.getIntArray("cards").length);
    }

    @Test
    public void rotationWhileCardsAreDealtLeavesAWorkingScreen() {
        pauseBackgroundTasks();
        ActivityController<GameActivity> controller = startGame();
        tvSends(DEAL, 0); // the first card is still being dealt
        // The screen is rebuilt while a card is still in flight.
        controller.recreate();
        tvSends(DEAL);
        // The new screen holds exactly the five cards of the second deal, none doubled by the
        // interrupted one.
        assertEquals(Arrays.asList(12, 20, 30, 2, 5), hand(controller.get()));
    }

    @Test
    public void leavingBeforeARefusedCardReturnsEndsCleanly() {
        ActivityController<GameActivity> controller = dealtGame();
        GameActivity game = controller.get();
        drag(game, 20, 10);
        // The code 1 refusal schedules card 20's return; the zero wait keeps it pending.
        tvSends("{'cmd':'response','params':{'card':20,'code':1}}", 0);
        game.onBackPressed();
        settle(0);
        dialog(game, "leaveGameDialog").findViewById(R.id.btn_exit).performClick();
        // The screen is destroyed before the return is due.
        controller.pause().stop().destroy();
        // The delayed return then comes after destroy; the test passes only if that throws nothing
        // and playerExited is still the last command.
        settle(App.RESPONSE_CARD_DELAY);
        assertEquals("playerExited", lastCommand());
    }

    @Test
    public void historyDropsIncompleteEntriesAndANewRoundClearsIt() {
        GameActivity game = startGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'observer','trump':1}}");
        // An attack without a card, a take without a player and action 5 are all dropped.
        tvSends("{'cmd':'history','params':{'player':'Bob','action':1}}");
        tvSends("{'cmd':'history','params':{'action':2}}");
        tvSends("{'cmd':'history','params':{'player':'Bob','action':5}}");
        tvSends("{'cmd':'history','params':{'player':'Bob','action':3}}");
        click(game, R.id.btn_log);
        TextView log = dialog(game, GameActivity.LOG_DIALOG_TAG).findViewById(R.id.tv_log);
        // Only the complete exit entry is logged.
        assertEquals("Bob is out of the game\n", log.getText().toString());
        // A new round empties the log.
        tvSends("{'cmd':'gameStarted'}");
        click(game, R.id.btn_log);
        log = dialog(game, GameActivity.LOG_DIALOG_TAG).findViewById(R.id.tv_log);
        assertEquals("", log.getText().toString());
    }

    @Test
    public void unknownOrIncompleteMessagesChangeNothing() {
        GameActivity game = dealtGame().get();
        tvSends("{'cmd':'setRole','params':{'role':'defender','trump':3}}");
        // An unknown role, a missing role and trump 0 are ignored: defender text, take button and
        // suit_3 stay.
        tvSends("{'cmd':'setRole','params':{'role':'dealer','trump':1}}");
        tvSends("{'cmd':'setRole','params':{'trump':1}}");
        tvSends("{'cmd':'sendTrump','params':{'trump':0}}");
        assertEquals(game.getString(R.string.role_defender_msg), roleText(game));
        assertEquals(View.VISIBLE, visibility(game, R.id.btnTake));
        assertEquals(R.drawable.suit_3, trumpImage(game));
        // A trump outside 1..4 in setRole keeps the shown one.
        tvSends("{'cmd':'setRole','params':{'role':'second_attacker','trump':5}}");
        // second_attacker shows the no-cards button as attacker does.
        assertEquals(View.VISIBLE, visibility(game, R.id.btnNoCards));
        assertEquals(R.drawable.suit_3, trumpImage(game));
        // A game over without its result is dropped: no dialog, the hand stays.
        tvSends("{'cmd':'gameOver','params':{}}");
        assertNull(dialog(game, "gameOverDialog"));
        assertEquals(5, hand(game).size());
    }

    @Test
    public void recreatedObserverScreenShowsNoActionButtons() {
        // Recreation restores the buttons' visibility; saving isEnabled() brought both back.
        ActivityController<GameActivity> controller = startGame();
        tvSends("{'cmd':'setRole','params':{'role':'observer','trump':1}}");
        controller.recreate();
        settle(500);
        // After recreation the observer still has neither action button.
        assertEquals(View.GONE, visibility(controller.get(), R.id.btnTake));
        assertEquals(View.GONE, visibility(controller.get(), R.id.btnNoCards));
    }

    @Test
    public void screenWithoutTrumpSurvivesRecreation() {
        // After a game over no trump is shown (trump 0), as before the first role.
        ActivityController<GameActivity> controller = startGame();
        tvSends("{'cmd':'setRole','params':{'role':'attacker','trump':2}}");
        tvSends("{'cmd':'gameOver','params':{'isWon':true}}");
        controller.recreate();
        settle(500);
        // With no trump the view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(controller.get(), R.id.trumpView));
    }
}
