/*
 * Stores the category filter list in a local SQLite table with two text columns. insertFilters
 * replaces the whole list inside one transaction: it deletes every row, then inserts one row per
 * JSON object, holding the object's category and its full JSON text. The table is created the
 * first time the database is opened.
 */
package com.synolix.xciptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The panel's category filter list; each download replaces the last one.
 */
public class FilterDatabase extends SQLiteOpenHelper {

    public FilterDatabase(Context context) {
        super(context, "filters.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or constraint, so two filters with the same category are stored as
        // separate rows.
        db.execSQL("CREATE TABLE filters (category TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertFilters(JSONArray filters) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share the transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the previous rows stay.
            db.delete("filters", null, null);
            for (int i = 0; i < filters.length(); i++) {
                // Entries that are not JSON objects are skipped. A missing category is stored as
                // an empty string, because optString returns one.
                JSONObject filter = filters.optJSONObject(i);
                if (filter == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("category", filter.optString("category"));
                values.put("data", filter.toString());
                db.insert("filters", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
