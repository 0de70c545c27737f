/*
 * Keeps cookies in memory per host, each host's map keyed by name, domain and path, and mirrors
 * every host as a string set in SharedPreferences. The constructor reloads those sets, and
 * saveFromResponse merges new cookies and rewrites the host's entry. loadForRequest drops expired
 * cookies, rewriting the entry only if any went, and returns the ones that match the url. Both are
 * synchronized because OkHttp calls them from its worker threads.
 */
package com.obronix.xinyidaiyyb.http.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies (the login session) per host in SharedPreferences "okhttp_cookie", so
 * they outlive an app restart. Expired cookies are dropped.
 */
public class PersistentCookieStore implements CookieJar {
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore() {
        prefs = OkHttpUtils.getContext().getSharedPreferences("okhttp_cookie", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only string sets are read; any other value in the file is skipped.
            if (!(entry.getValue() instanceof Set)) continue;
            String host = entry.getKey();
            // Cookie.parse needs a url for its defaults, so one is made from the stored host; a
            // line that no longer parses is dropped.
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (Object line : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, (String) line);
                if (cookie != null) hostCookies.put(key(cookie), cookie);
            }
            cookies.put(host, hostCookies);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : list) {
            // The same key replaces: a cookie sent again with a past expiry overwrites the old one
            // and is then removed by dropExpired, which is how the server deletes it.
            hostCookies.put(key(cookie), cookie);
        }
        dropExpired(hostCookies);
        save(url.host(), hostCookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) return result;
        if (dropExpired(hostCookies)) save(url.host(), hostCookies);
        for (Cookie cookie : hostCookies.values()) {
            if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean dropExpired(Map<String, Cookie> hostCookies) {
        boolean dropped = false;
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() < now) {
                it.remove();
                dropped = true;
            }
        }
        return dropped;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        // A HashSet, so the saved order is not kept across a restart.
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            lines.add(cookie.toString());
        }
        prefs.edit().putStringSet(host, lines).apply();
    }
}
