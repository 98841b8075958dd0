// Stand-in for OkGo 3's HttpParams: an ordered name -> value map of request params (null values are kept here
// and left out when the request is sent).
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HttpParams {
    /**
     * One value per name here; OkGo keeps a list of values per name.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putAll(HttpParams other) {
        params.putAll(other.params);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return params.entrySet();
    }
}
