package com.obronix.xinyidaiyyb.cache;

/**
 * How a request uses the kept answers (SharedPreferences "okhttp_cache").
 */
public enum CacheMode {
    /** Network only. */
    NO_CACHE,
    /** The answer kept from the last success goes to onCacheResponse first, then the network answer to onResponse (and is kept). */
    FIRST_CACHE_THEN_REQUEST
}
