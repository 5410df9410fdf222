package com.velvevo.durakgame;

import static com.velvevo.durakgame.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.util.CardComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void handIsSortedByTheChosenMethodAroundTheTrumpSuit() {
        // Suit = ceil(code / 9): 9 is suit 1, 10 and 18 suit 2, 19 suit 3.
        List<Integer> hand = Arrays.asList(19, 10, 9, 18, 1);
        // Trump suit 2 makes 10 and 18 trumps, so trumps-first puts them ahead of 1, 9 and 19, and
        // trumps-last puts them after.
        hand.sort(new CardComparator(App.SORT_TRUMPS_FIRST, 2));
        assertEquals(Arrays.asList(10, 18, 1, 9, 19), hand);
        hand.sort(new CardComparator(App.SORT_TRUMPS_LAST, 2));
        assertEquals(Arrays.asList(1, 9, 19, 10, 18), hand);
        hand.sort(new CardComparator(App.SORT_NORMAL, 2));
        assertEquals(Arrays.asList(1, 9, 10, 18, 19), hand);
        // Without a trump, trumps-first gives the same ascending order as normal sorting.
        hand.sort(new CardComparator(App.SORT_TRUMPS_FIRST, App.TRUMP_NOT_SET));
        assertEquals(Arrays.asList(1, 9, 10, 18, 19), hand);
    }

    @Test
    public void malformedMessagesChangeNothing() {
        // Background tasks are paused, so only the messages below could change the screen.
        pauseBackgroundTasks();
        GameActivity game = startGame().get();
        TextView role = (TextView) game.findViewById(R.id.tvRoleMsg);
        // Each message is either unparseable, lacks a command or parameters, or carries values the
        // game must ignore; after they settle, the role message stays hidden, no cards are laid
        // out and the screen keeps running.
        tv().send("not json");
        tv().send("{\"params\":{\"role\":\"attacker\"}}");
        tv().send("{\"cmd\":\"setTrump\"}");
        tv().send("{\"cmd\":\"sendCards\",\"params\":{\"cards\":[1,\"x\"],\"trump\":1}}");
        tv().send("{\"cmd\":\"currentPlayers\",\"params\":{\"number\":3,\"currentNumber\":1}}");
        settle(2000);
        assertEquals(View.INVISIBLE, role.getVisibility());
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.layout1)).getChildCount());
        assertFalse(game.isFinishing());
    }
}
