/*
 * Stores players in a SQLite table described by DbContract and keeps a win count and a defeat
 * count per name. The constructor only builds the open helper. open must run before any other
 * method, because every query and update uses the database field that open sets; close releases
 * the helper. addNewGame looks a player up by name, inserts a zero-count row if none is found,
 * reloads that row by its new id, bumps one counter in memory and writes the row back. getPlayers
 * returns every row, sorted by wins descending and then by defeats.
 */
package com.velvevo.durakgame.daoImpl;

import static com.velvevo.durakgame.db.DbContract.PlayerEntry.COLUMN_DEFEATS;
import static com.velvevo.durakgame.db.DbContract.PlayerEntry.COLUMN_ID;
import static com.velvevo.durakgame.db.DbContract.PlayerEntry.COLUMN_NAME;
import static com.velvevo.durakgame.db.DbContract.PlayerEntry.COLUMN_WINS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velvevo.durakgame.dao.PlayerDao;
import com.velvevo.durakgame.db.DbContract;
import com.velvevo.durakgame.db.DbOpenHelper;
import com.velvevo.durakgame.model.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerDaoImpl implements PlayerDao {

    private SQLiteDatabase database;
    private DbOpenHelper dbOpenHelper;

    public PlayerDaoImpl(Context context) {

        dbOpenHelper = new DbOpenHelper(context);

    }

    public void open() throws SQLException {

        database = dbOpenHelper.getWritableDatabase();

    }

    public void close() {

        dbOpenHelper.close();

    }

    @Override
    public List<Player> getPlayers() {

        List<Player> players = new ArrayList<Player>();

        // Most wins come first, and ties are broken by fewer defeats because the second key sorts
        // ascending by default; for example (5 wins, 2 defeats) comes before (5, 4), which comes
        // before (3, 0).
        String orderBy = COLUMN_WINS + " DESC, " + COLUMN_DEFEATS;

        Cursor cursor = database.query(DbContract.PlayerEntry.TABLE_NAME, DbContract.PlayerEntry.ALL_COLUMNS,
                null, null, null, null, orderBy, null);

        // move to the first record
        if (cursor.moveToFirst()) {

            // loop thru all records and add them to the list
            while (!cursor.isAfterLast()) {

                Player player = cursorToPlayer(cursor);
                players.add(player);
                cursor.moveToNext();

            }
        }
        // The cursor is closed whether or not any row matched, so an empty table yields an empty
        // list.
        cursor.close();

        return players;

    }

    @Override
    public void addNewGame(String name, boolean isWon) {

        // try to find player with given name
        Player player = findPlayerByName(name);

        // When the name is not found, a zero-count row is inserted and read back by the id that
        // insert returned, so the update below has a real row id to target.
        if (player == null) {

            // if there is no player with such name, add new player
            int id = addNewPlayer(name);

            // try to get the player with id we are looking for
            player = findPlayer(id);

        }

        // found him or created one, get back to work
        if (player != null) {

            // This is reached only when a row was loaded; if both lookups come back empty, the
            // game is not recorded. Each call changes exactly one counter.
            if (isWon) {

                player.incWins();

            } else {

                player.incDefeats();

            }

            // update player info
            updatePlayer(player);

        }

    }

    @Override
    public void clearPlayers() {

        // A null where clause deletes every row; the table itself stays.
        database.delete(DbContract.PlayerEntry.TABLE_NAME, null, null);

    }

    private Player cursorToPlayer(Cursor cursor) {

        // Columns are resolved by name, so the projection order does not matter, but a missing
        // column throws IllegalArgumentException.
        return new Player(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WINS)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEFEATS))
        );

    }

    private int addPlayer(Player player) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, player.getName());
        // New rows always start at zero wins and zero defeats; addNewGame then raises one counter
        // through updatePlayer.
        values.put(COLUMN_WINS, 0);
        values.put(COLUMN_DEFEATS, 0);

        // insert returns the new row id as a long, or -1 on error, and the value is narrowed to
        // int for findPlayer.
        return (int) database.insert(DbContract.PlayerEntry.TABLE_NAME, null, values);

    }

    private int addNewPlayer(String name) {

        Player player = new Player(name);
        return addPlayer(player);

    }

    private Player findPlayerByName(String name) {

        Player player = null;
        Cursor cursor = database.query(DbContract.PlayerEntry.TABLE_NAME, DbContract.PlayerEntry.ALL_COLUMNS,
                "name=?", new String[]{name}, null, null, null, null);

        // If several rows share the name, only the first one returned is used; with no match, null
        // is returned.
        if (cursor.moveToFirst()) {

            player = cursorToPlayer(cursor);

        }
        cursor.close();

        return player;

    }

    private void updatePlayer(Player player) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_WINS, player.getWins());
        values.put(COLUMN_DEFEATS, player.getDefeats());
        values.put(COLUMN_NAME, player.getName());
        // The row is matched by id, and its wins, defeats and name are all overwritten from the
        // in-memory player.
        database.update(DbContract.PlayerEntry.TABLE_NAME, values, "id=" + player.getId(), null);

    }

    private Player findPlayer(int id) {

        // The id is bound as a string argument to the id=? selection; with no matching row, the
        // method returns null.
        Cursor cursor = database.query(DbContract.PlayerEntry.TABLE_NAME, DbContract.PlayerEntry.ALL_COLUMNS,
                "id=?", new String[]{String.valueOf(id)}, null, null, null, null);

        Player player = null;
        if (cursor.moveToFirst()) {

            player = cursorToPlayer(cursor);

        }
        cursor.close();

        return player;

    }

}
