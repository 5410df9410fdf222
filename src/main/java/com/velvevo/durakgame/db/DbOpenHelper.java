/*
 * Opens the local durak.db; a fresh database gets the player table, and in the development build
 * also three test players.
 */
package com.velvevo.durakgame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.Constants;

/**
 * Creates the player table; the development build also gets the three test players.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "durak.db";
    /**
     * Raising this number makes SQLite call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 1;

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbContract.SQL_CREATE_TABLE_PLAYER);
        if (Constants.version == App.DEV_VERSION) {
            db.execSQL(DbContract.SQL_CREATE_TEST_PLAYER1);
            db.execSQL(DbContract.SQL_CREATE_TEST_PLAYER2);
            db.execSQL(DbContract.SQL_CREATE_TEST_PLAYER3);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the player table, so stored totals are lost before onCreate builds it
        // anew.
        db.execSQL(DbContract.SQL_DROP_TABLE_PLAYER);
        onCreate(db);
    }
}
