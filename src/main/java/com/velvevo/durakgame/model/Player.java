/*
 * Holds one player's row: id, name and the win and defeat counts, which this class only raises by
 * one at a time.
 */
package com.velvevo.durakgame.model;

/**
 * A player's stored totals: games won and lost under one name.
 */
public class Player {

    private int id;
    private String name;
    private int wins;
    private int defeats;

    public Player(int id, String name, int wins, int defeats) {
        this.id = id;
        this.name = name;
        this.wins = wins;
        this.defeats = defeats;
    }

    /**
     * For a new player: id, wins and defeats start at 0.
     */
    public Player(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWins() {
        return wins;
    }

    public int getDefeats() {
        return defeats;
    }

    public void incWins() {
        wins++;
    }

    public void incDefeats() {
        defeats++;
    }
}
