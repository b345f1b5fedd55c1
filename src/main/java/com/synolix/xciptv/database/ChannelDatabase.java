/*
 * Stores the panel's downloaded lists in seven tables of one shape (id, category_id, name, data),
 * plus a favourites table and a resume table, all in one SQLite file. The insert helpers load a
 * whole JSON array in a single transaction, the favourites calls add, list and remove rows per
 * list name and account, and the resume calls save and read positions. Every write replaces a row
 * with the same key; the clear methods differ in which tables they empty.
 */
package com.synolix.xciptv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synolix.xciptv.model.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Downloaded content (live, VOD and series with their categories), the favourites lists,
 * the resume positions and the guide. Rows keep the panel's JSON as it came, keyed by its id.
 */
public class ChannelDatabase extends SQLiteOpenHelper {

    /**
     * onCreate builds these tables and clearContent empties them; epg has no insert method here,
     * only clearEpg.
     */
    private static final String[] CONTENT_TABLES = {"live_streams", "live_categories", "vod_streams",
            "vod_categories", "series", "series_categories", "epg"};

    public ChannelDatabase(Context context) {
        super(context, "channels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : CONTENT_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, category_id TEXT, name TEXT, data TEXT)");
        }
        // The composite key lets one channel sit in several lists or accounts, but only once in
        // each list for each account.
        db.execSQL("CREATE TABLE favourites (list_name TEXT, account_id INTEGER, stream_id TEXT, data TEXT, "
                + "PRIMARY KEY (list_name, account_id, stream_id))");
        // Keyed by id alone, so saving a position for another player overwrites the row instead of
        // adding one.
        db.execSQL("CREATE TABLE resume_positions (id TEXT PRIMARY KEY, player TEXT, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void insert(String table, String idKey, JSONArray rows) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole array: rows commit together at endTransaction only if
        // setTransactionSuccessful was reached, and an exception rolls them all back.
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (row == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("id", row.optString(idKey));
                values.put("category_id", row.optString("category_id"));
                // Category tables take the name from category_name and the others from name; for
                // example, category_id 5 with category_name News stores id 5, category 5, name
                // News.
                values.put("name", row.optString(idKey.equals("category_id") ? "category_name" : "name"));
                values.put("data", row.toString());
                // A row whose id is already stored is replaced, so reloading updates those rows
                // and keeps any row that is missing from the new array.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertLiveStreams(JSONArray rows) {
        insert("live_streams", "stream_id", rows);
    }

    public void insertLiveCategories(JSONArray rows) {
        insert("live_categories", "category_id", rows);
    }

    public void insertVodStreams(JSONArray rows) {
        insert("vod_streams", "stream_id", rows);
    }

    public void insertVodCategories(JSONArray rows) {
        insert("vod_categories", "category_id", rows);
    }

    public void insertSeries(JSONArray rows) {
        insert("series", "series_id", rows);
    }

    public void insertSeriesCategories(JSONArray rows) {
        insert("series_categories", "category_id", rows);
    }

    public int getLiveChannelCount() {
        // Counts the rows in SQL without loading them.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "live_streams");
    }

    public void clearLiveStreams() {
        getWritableDatabase().delete("live_streams", null, null);
    }

    public void clearLiveCategories() {
        getWritableDatabase().delete("live_categories", null, null);
    }

    public void clearVodStreams() {
        getWritableDatabase().delete("vod_streams", null, null);
    }

    public void clearSeries() {
        getWritableDatabase().delete("series", null, null);
    }

    public void clearEpg() {
        getWritableDatabase().delete("epg", null, null);
    }

    // All downloaded content; favourites and resume positions stay.
    public void clearContent() {
        for (String table : CONTENT_TABLES) {
            getWritableDatabase().delete(table, null, null);
        }
    }

    public void clearAll() {
        // Runs clearContent first and then empties favourites and resume positions, so every table
        // ends up empty.
        clearContent();
        getWritableDatabase().delete("favourites", null, null);
        getWritableDatabase().delete("resume_positions", null, null);
    }

    public ArrayList<Channel> getChannelList(String listName, int accountId) {
        ArrayList<Channel> channels = new ArrayList<>();
        // Ordered by rowid; a replaced favourite is inserted again and moves to the end.
        try (Cursor cursor = getReadableDatabase().query("favourites", new String[]{"data"},
                "list_name = ? AND account_id = ?", new String[]{listName, String.valueOf(accountId)},
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                try {
                    channels.add(new Channel(new JSONObject(cursor.getString(0))));
                } catch (JSONException e) {
                    // A row whose data does not parse is logged and skipped, so the list can be
                    // shorter than the table.
                    e.printStackTrace();
                }
            }
        }
        return channels;
    }

    public void addChannel(String listName, int accountId, JSONObject channel) {
        ContentValues values = new ContentValues();
        values.put("list_name", listName);
        values.put("account_id", accountId);
        // stream_id is taken from the JSON itself, so removeChannel must receive the same value to
        // find the row.
        values.put("stream_id", channel.optString("stream_id"));
        values.put("data", channel.toString());
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeChannel(String listName, int accountId, String streamId) {
        getWritableDatabase().delete("favourites", "list_name = ? AND account_id = ? AND stream_id = ?",
                new String[]{listName, String.valueOf(accountId), streamId});
    }

    public int getResumePosition(String key, String player) {
        try (Cursor cursor = getReadableDatabase().query("resume_positions", new String[]{"position"},
                "id = ? AND player = ?", new String[]{key, player}, null, null, null)) {
            // Returns 0 when nothing is saved for this id and player.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Takes player before key, the reverse order of getResumePosition; position must be a decimal
     * integer or parseInt throws NumberFormatException.
     */
    public void saveResumePosition(String player, String key, String position) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("player", player);
        values.put("position", Integer.parseInt(position));
        getWritableDatabase().insertWithOnConflict("resume_positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteResumePosition(String key) {
        // Removes the row for this id, whichever player saved it.
        getWritableDatabase().delete("resume_positions", "id = ?", new String[]{key});
    }
}
