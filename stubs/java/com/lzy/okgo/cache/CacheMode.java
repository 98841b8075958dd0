// Stand-in for OkGo 3's CacheMode. Only REQUEST_FAILED_READ_CACHE uses the cache; DEFAULT and NO_CACHE don't.
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * Ignores the cache here; in OkGo, DEFAULT follows the HTTP cache headers.
     */
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
