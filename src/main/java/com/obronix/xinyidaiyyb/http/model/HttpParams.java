/*
 * Holds text and file parameters in insertion order. PostRequest reads both maps, GetRequest only
 * the text one, and toString gives the text used in the cache key.
 */
package com.obronix.xinyidaiyyb.http.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: text values and files (a file makes a POST multipart).
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }

    /**
     * Merges another set in; a key already present takes the new value but keeps its first place
     * in the order.
     */
    public void put(HttpParams params) {
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParamsMap.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, File> entry : fileParamsMap.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue().getPath());
        }
        // substring(1) drops the leading '&': put("a","1") then put("b","2") gives "a=1&b=2", and
        // no params give "".
        return sb.length() > 0 ? sb.substring(1) : "";
    }
}
