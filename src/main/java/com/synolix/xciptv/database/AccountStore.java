/*
 * Keeps accounts in one SQLite table that onCreate builds at schema version 1. getAccount reads a
 * row by id, saveAccount writes one under an id the caller chooses, and deleteAll empties the
 * table.
 */
package com.synolix.xciptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.xciptv.model.Account;

/**
 * The saved accounts, written by the start screen's form. The database is opened on first use.
 */
public class AccountStore extends SQLiteOpenHelper {

    public AccountStore(Context context) {
        super(context, "accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, server_url TEXT, username TEXT, password TEXT)");
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor rises, and it
     * stays 1 here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no row has this id, which StartActivity uses to decide whether to show the
     * account form; the cursor is closed on every exit.
     */
    public Account getAccount(int id) {
        try (Cursor cursor = getReadableDatabase().query("accounts", new String[]{"server_url", "username", "password"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Account(id, cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    }

    // Saves the account under the given id, replacing the one stored there.
    public void saveAccount(int id, String serverUrl, String username, String password) {
        ContentValues values = new ContentValues();
        // An explicit id bypasses AUTOINCREMENT, and with CONFLICT_REPLACE any existing row with
        // that id is deleted and replaced.
        values.put("id", id);
        values.put("server_url", serverUrl);
        values.put("username", username);
        values.put("password", password);
        getWritableDatabase().insertWithOnConflict("accounts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAll() {
        getWritableDatabase().delete("accounts", null, null);
    }
}
