/*
 * Holds the app-wide HTTP setup as a lazily created singleton. Timeouts, the cookie jar and the
 * logging interceptor are collected on one OkHttpClient.Builder, and getOkHttpClient builds the
 * client from it only when first asked. Every method that changes the builder clears the cached
 * client, so the next getOkHttpClient call rebuilds it with all settings so far; a client already
 * handed out keeps its old settings, since OkHttpClient is immutable. The static get and post
 * factories only create request objects for a URL. init must run with the Application before
 * getContext returns anything but null.
 */
package com.obronix.xinyidaiyyb.http.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obronix.xinyidaiyyb.http.model.HttpHeaders;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.store.PersistentCookieStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's http entry: one OkHttpClient (JVM default proxy selection), set up once in MyApplication.
 */
public class OkHttpUtils {
    private static Application context;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static OkHttpUtils instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    /**
     * Cached result of builder.build(); null means the builder changed since the last build, or no
     * build has happened yet.
     */
    private OkHttpClient client;
    private final HttpHeaders commonHeaders = new HttpHeaders();

    private OkHttpUtils() {
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * synchronized, so two threads that arrive first at the same time still create only one
     * instance.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request and its answer (status, and the body when it is text) under tag. */
    public synchronized OkHttpUtils debug(final String tag) {
        // The interceptor is appended to the builder, so only clients built after this call log.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Log.d(tag, "--> " + request.method() + " " + request.url());
                long start = System.currentTimeMillis();
                Response response;
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    Log.d(tag, "<-- " + request.url() + " failed: " + e);
                    throw e;
                }
                Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
                // peekBody copies at most 4096 bytes and leaves the real body unread for the
                // caller; a 10 KB JSON answer logs only its first 4096 bytes.
                MediaType type = response.body() != null ? response.body().contentType() : null;
                if (type != null && ("text".equals(type.type()) || type.subtype().contains("json"))) {
                    Log.d(tag, response.peekBody(4096).string());
                }
                return response;
            }
        });
        // Forces the next getOkHttpClient call to build a client that includes the new
        // interceptor.
        client = null;
        return this;
    }

    public synchronized OkHttpUtils setConnectTimeout(int ms) {
        builder.connectTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkHttpUtils setReadTimeOut(int ms) {
        builder.readTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkHttpUtils setWriteTimeOut(int ms) {
        builder.writeTimeout(ms, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
        builder.cookieJar(cookieStore);
        client = null;
        return this;
    }

    /** Headers sent with every request. */
    public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
        // Merges into the shared map, so a header name added again replaces the value it had
        // before.
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /**
     * Takes the same lock as the builder setters, so a build never sees a builder that another
     * setter is halfway through changing.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    /** Runs the callbacks on the main thread. */
    public Handler getDelivery() {
        return delivery;
    }
}
