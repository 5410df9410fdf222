/*
 * ValueAnimator that also carries a card number and an App.AnimationType, which code handling a
 * running animation can read back through the getters.
 */
package com.velvevo.durakgame.util;

import android.animation.ValueAnimator;

import com.velvevo.durakgame.App;

public class CustomValueCardAnimator extends ValueAnimator {
    private int card;
    private App.AnimationType type;

    public CustomValueCardAnimator(int card, App.AnimationType type) {
        this.card = card;
        this.type = type;
    }

    public static CustomValueCardAnimator ofInt(int card, App.AnimationType type, int... values) {
        CustomValueCardAnimator anim = new CustomValueCardAnimator(card, type);
        // Sets the int values the animator interpolates between; for example, ofInt(c, t, 0, 200)
        // runs from 0 to 200.
        anim.setIntValues(values);
        return anim;
    }

    public App.AnimationType getType() {
        return type;
    }

    public int getCard() {
        return card;
    }
}
