package com.obronix.xinyidaiyyb.http.model;

import java.util.LinkedHashMap;

/**
 * Request headers, sent in the order they were put.
 */
public class HttpHeaders {
    /**
     * Putting a key again replaces its value but keeps its first position.
     */
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
