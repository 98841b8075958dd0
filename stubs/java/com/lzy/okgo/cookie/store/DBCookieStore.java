// Stand-in for OkGo 3's DBCookieStore: cookies in SQLite ("okgo_cookie.db"), one row per host + name + path.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {
    private final SQLiteDatabase db;

    public DBCookieStore(Context context) {
        db = context.openOrCreateDatabase("okgo_cookie.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS cookie (host TEXT, name TEXT, path TEXT, value TEXT, domain TEXT,"
                + " expires INTEGER, secure INTEGER, http_only INTEGER, host_only INTEGER,"
                + " PRIMARY KEY (host, name, path))");
    }

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            ContentValues values = new ContentValues();
            values.put("host", url.host());
            values.put("name", cookie.name());
            values.put("path", cookie.path());
            values.put("value", cookie.value());
            values.put("domain", cookie.domain());
            values.put("expires", cookie.expiresAt());
            values.put("secure", cookie.secure() ? 1 : 0);
            values.put("http_only", cookie.httpOnly() ? 1 : 0);
            values.put("host_only", cookie.hostOnly() ? 1 : 0);
            db.insertWithOnConflict("cookie", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        db.delete("cookie", "expires <= ?", new String[]{String.valueOf(System.currentTimeMillis())});
        List<Cookie> result = new ArrayList<>();
        // Reads the rows of every host and keeps those that Cookie.matches(url) accepts; OkGo's
        // DBCookieStore reads only the cookies saved under url.host() and does not test path or
        // secure, so the two can return different cookies.
        try (Cursor c = db.query("cookie", new String[]{"name", "value", "domain", "path", "expires", "secure",
                "http_only", "host_only"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                Cookie.Builder b = new Cookie.Builder()
                        .name(c.getString(0))
                        .value(c.getString(1))
                        .path(c.getString(3))
                        .expiresAt(c.getLong(4));
                if (c.getInt(7) == 1) {
                    b.hostOnlyDomain(c.getString(2));
                } else {
                    b.domain(c.getString(2));
                }
                if (c.getInt(5) == 1) {
                    b.secure();
                }
                if (c.getInt(6) == 1) {
                    b.httpOnly();
                }
                Cookie cookie = b.build();
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
