/*
 * Runs one HTTP call on the shared OkHttp client and reports it to a DialogCallback through the
 * delivery Handler. execute asks the subclass for the method and body, adds the tag and the common
 * headers, posts onBefore, may post a cached answer, then enqueues the call. The network answer is
 * converted on OkHttp's thread and posted as onResponse, and a failure is posted as onError; each
 * is followed by onAfter. With FIRST_CACHE_THEN_REQUEST each good body is also kept as Base64 in
 * SharedPreferences.
 */
package com.obronix.xinyidaiyyb.http.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What GET and POST share: url, tag, params, cache mode and the run of a request. Each setter
 * returns the request's own type R.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    /**
     * Final and filled by merging, so several params calls add up rather than replace one another.
     */
    protected final HttpParams params = new HttpParams();

    public BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        // The cast holds because each subclass names itself as R, e.g. GetRequest extends
        // BaseRequest<GetRequest>.
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** The okhttp request for this method, with the params in it. */
    protected abstract Request.Builder generateRequest();

    public <T> void execute(final DialogCallback<T> callback) {
        OkHttpUtils utils = OkHttpUtils.getInstance();
        Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> header : utils.getCommonHeaders().headersMap.entrySet()) {
            // header() replaces a header of the same name, so common headers override any that
            // generateRequest set.
            builder.header(header.getKey(), header.getValue());
        }
        final Request request = builder.build();
        final Handler delivery = utils.getDelivery();
        final boolean useCache = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST;
        // HttpParams.toString makes the params part, e.g. "POST <url> dataId=3&flag=1"; calls with
        // the same method, url and params share one entry.
        final String cacheKey = request.method() + " " + url + " " + params;
        final SharedPreferences cache = OkHttpUtils.getContext().getSharedPreferences("okhttp_cache", Context.MODE_PRIVATE);

        // Posted first, so the dialog is up before a cached answer, which is posted after it on
        // the same Handler.
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore();
            }
        });
        if (useCache) {
            String kept = cache.getString(cacheKey, null);
            if (kept != null) {
                final byte[] body = Base64.decode(kept, Base64.NO_WRAP);
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cached body is converted on the delivery thread. onAfter is not
                        // called here, so the dialog stays up until the network answer or the
                        // error.
                        callback.onCacheResponse(true, callback.convert(body), request, null);
                    }
                });
            }
        }
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (!response.isSuccessful()) {
                    // For an error status the body is not read, so it is closed here; onError
                    // still gets the response for its status code.
                    response.close();
                    sendError(delivery, callback, call, response, null);
                    return;
                }
                final T t;
                try {
                    // bytes() reads and closes the body. The cache is written only after convert
                    // succeeds, so a body that fails to parse is never kept.
                    byte[] body = response.body().bytes();
                    t = callback.convert(body);
                    if (useCache) {
                        cache.edit().putString(cacheKey, Base64.encodeToString(body, Base64.NO_WRAP)).apply();
                    }
                } catch (Exception e) {
                    // The response here was successful, so onError falls to the exception: an
                    // IOException from reading shows as a network failure, anything else as a
                    // parse failure.
                    sendError(delivery, callback, call, response, e);
                    return;
                }
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(false, t, request, response);
                        callback.onAfter();
                    }
                });
            }
        });
    }

    private static <T> void sendError(Handler delivery, final DialogCallback<T> callback, final Call call,
                                      final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
                callback.onAfter();
            }
        });
    }
}
