/*
 * Orders integer card numbers for sorting a hand, optionally moving trump cards to the front or
 * back. Within each group, cards fall in plain ascending numeric order.
 */
package com.velvevo.durakgame.util;

import com.velvevo.durakgame.App;

import java.util.Comparator;

public class CardComparator implements Comparator<Integer> {

    private int sortingMode;
    private int trump;

    public CardComparator(int sortingMode, int trump) {
        this.sortingMode = sortingMode;
        this.trump = trump;
    }

    @Override
    public int compare(Integer lhs, Integer rhs) {
        // With no trump chosen or a sortingMode of -1, the trump grouping is skipped and numeric
        // order alone decides.
        if (this.trump == App.TRUMP_NOT_SET || sortingMode == -1) {
            if (lhs < rhs) return -1;
            // Comparing intValue avoids comparing two Integer objects by reference; a null
            // argument fails on unboxing.
            return lhs.intValue() == rhs.intValue() ? 0 : 1;
        }

        switch (sortingMode) {
            case App.SORT_TRUMPS_FIRST:
                // trumps go first
                if (isTrump(lhs) && !isTrump(rhs)) return -1;
                if (!isTrump(lhs) && isTrump(rhs)) return 1;
                if (lhs < rhs) return -1;
                return lhs.intValue() == rhs.intValue() ? 0 : 1;
            case App.SORT_TRUMPS_LAST:
                // trumps go last
                if (isTrump(lhs) && !isTrump(rhs)) return 1;
                if (!isTrump(lhs) && isTrump(rhs)) return -1;
                if (lhs < rhs) return -1;
                return lhs.intValue() == rhs.intValue() ? 0 : 1;
            case App.SORT_NORMAL:
                if (lhs < rhs) return -1;
                return lhs.intValue() == rhs.intValue() ? 0 : 1;
            default:
                if (lhs < rhs) return -1;
                return lhs.intValue() == rhs.intValue() ? 0 : 1;
        }
    }

    // cards are numbered in blocks of nine per suit
    private boolean isTrump(int card) {
        // Float division rounded up maps card numbers to suit numbers starting at 1: with a block
        // size of 9, cards 1 to 9 give 1 and card 10 gives ceil(1.11) = 2.
        return Math.ceil(card / (float) App.CARDS_IN_SUIT) == trump;
    }


}
