/*
 * Holds the SQL text and the table and column names for the player table, so the DAO and the open
 * helper share one schema. The create statement defines the columns in the order id, name, wins,
 * defeats, with an autoincrement primary key and every column NOT NULL. The drop statement uses IF
 * EXISTS, so it does not fail on a fresh database.
 */
package com.velvevo.durakgame.db;

import android.provider.BaseColumns;

public class DbContract {

    public static final String SQL_CREATE_TABLE_PLAYER = "CREATE TABLE " + PlayerEntry.TABLE_NAME + " (" +
            PlayerEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            PlayerEntry.COLUMN_NAME + " TEXT NOT NULL," +
            PlayerEntry.COLUMN_WINS + " INTEGER NOT NULL," +
            PlayerEntry.COLUMN_DEFEATS + " INTEGER NOT NULL)";

    /**
     * Each insert supplies its values by position with no column list, so adding or reordering
     * columns in the create statement would break these statements.
     */
    public static final String SQL_CREATE_TEST_PLAYER1 = "INSERT INTO " + PlayerEntry.TABLE_NAME + " VALUES " +
            "(" + 1 + ", 'Bill', 25 , 11);";
    public static final String SQL_CREATE_TEST_PLAYER2 = "INSERT INTO " + PlayerEntry.TABLE_NAME + " VALUES " +
            "(" + 2 + ", 'Nick', 15 , 5);";
    public static final String SQL_CREATE_TEST_PLAYER3 = "INSERT INTO " + PlayerEntry.TABLE_NAME + " VALUES " +
            "(" + 0 + ", 'Sam', 5 , 28);";

    public static final String SQL_DROP_TABLE_PLAYER = "DROP TABLE IF EXISTS " + PlayerEntry.TABLE_NAME;

    private DbContract(){}

    public static abstract class PlayerEntry implements BaseColumns {

        public static final String TABLE_NAME = "player";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_WINS = "wins";
        public static final String COLUMN_DEFEATS = "defeats";

        /**
         * The projection follows schema order; readers still look columns up by name rather than
         * by position.
         */
        public static final String[] ALL_COLUMNS = {
                PlayerEntry.COLUMN_ID,
                PlayerEntry.COLUMN_NAME,
                PlayerEntry.COLUMN_WINS,
                PlayerEntry.COLUMN_DEFEATS
        };

    }

}
