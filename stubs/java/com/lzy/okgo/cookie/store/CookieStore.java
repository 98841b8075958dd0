// Stand-in for OkGo 3's CookieStore: where CookieJarImpl keeps cookies.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /** The unexpired stored cookies that apply to this url. */
    List<Cookie> loadCookies(HttpUrl url);
}
