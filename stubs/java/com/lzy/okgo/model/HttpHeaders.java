// Stand-in for OkGo 3's HttpHeaders: an ordered name -> value map.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HttpHeaders {
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }

    /**
     * Nulls are kept here; OkGo's put skips a null key or value.
     */
    public void put(String key, String value) {
        headers.put(key, value);
    }

    public void putAll(HttpHeaders other) {
        headers.putAll(other.headers);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return headers.entrySet();
    }
}
