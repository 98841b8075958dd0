// Part of the OkGo 3 stand-in (not an OkGo API): response bodies stored in SQLite ("okgo_cache.db" of the
// Application given to OkGo.init) with their write time. Without OkGo.init nothing is stored or found.
package com.lzy.okgo.cache;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.OkGo;

public final class CacheStore {
    private static SQLiteDatabase db;

    private CacheStore() {
    }

    private static synchronized SQLiteDatabase db() {
        Application app = OkGo.getInstance().getContext();
        if (db == null && app != null) {
            db = app.openOrCreateDatabase("okgo_cache.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS cache (cache_key TEXT PRIMARY KEY, body TEXT, time INTEGER)");
        }
        return db;
    }

    public static void put(String key, String body) {
        SQLiteDatabase d = db();
        if (d == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("body", body);
        values.put("time", System.currentTimeMillis());
        d.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored body if it was written less than maxAgeMillis ago, else null. */
    public static String get(String key, long maxAgeMillis) {
        SQLiteDatabase d = db();
        if (d == null) {
            return null;
        }
        try (Cursor c = d.query("cache", new String[]{"body", "time"}, "cache_key = ?", new String[]{key},
                null, null, null)) {
            if (c.moveToFirst() && System.currentTimeMillis() - c.getLong(1) < maxAgeMillis) {
                return c.getString(0);
            }
            return null;
        }
    }
}
