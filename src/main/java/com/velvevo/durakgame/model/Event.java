/*
 * Value object for one UI event: a Type plus, depending on which constructor made it, either a
 * card number or a list of card animators. Fields a constructor does not set keep their defaults,
 * so card reads 0 and animations null, and every field can be replaced later through its setter.
 */
package com.velvevo.durakgame.model;

import com.velvevo.durakgame.util.CustomValueCardAnimator;

import java.util.List;

public class Event {

    public enum Type {VERTICAL_ANIMATION, NEW_CARD, REDRAW_CARDS, GAME_OVER, SHOW_LOG}

    private int card;
    private Type type;
    private List<CustomValueCardAnimator> animations;

    public Event(Type type) {
        this.type = type;
    }

    public Event(Type type, List<CustomValueCardAnimator> animations) {
        this.type = type;
        this.animations = animations;
    }

    public Event(int card, Type type) {
        this.card = card;
        this.type = type;
    }

    public List<CustomValueCardAnimator> getAnimations() {
        return animations;
    }

    public void setAnimations(List<CustomValueCardAnimator> animations) {
        this.animations = animations;
    }

    public int getCard() {
        return card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
