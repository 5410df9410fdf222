/*
 * Contract for listing players, recording one game's result by player name, and deleting all
 * players.
 */
package com.velvevo.durakgame.dao;

import com.velvevo.durakgame.model.Player;

import java.util.List;

public interface PlayerDao {

    List<Player> getPlayers();

    void addNewGame(String name, boolean isWon);

    void clearPlayers();

}
