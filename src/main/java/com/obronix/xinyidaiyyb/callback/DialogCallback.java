package com.obronix.xinyidaiyyb.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answer of a request as a T (String.class: the body; other classes through Gson), on the main
 * thread. A progress dialog with the message shows while the request runs.
 */
public abstract class DialogCallback<T> {
    private final Activity activity;
    private final Class<T> clazz;
    private final String message;
    private ProgressDialog dialog;

    public DialogCallback(Activity activity, Class<T> clazz, String message) {
        this.activity = activity;
        this.clazz = clazz;
        this.message = message;
    }

    public abstract void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response);

    public abstract void onCacheResponse(boolean isFromCache, T t, Request request, @Nullable Response response);

    /** A failed connection or an error status: tells the user. */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        String text;
        // The status is checked first: an unsuccessful answer reads as a server error, e.g.
        // "服务器错误(500)，请稍后重试".
        if (response != null && !response.isSuccessful()) {
            text = "服务器错误(" + response.code() + ")，请稍后重试";
        } else if (e instanceof IOException) {
            text = "网络连接失败，请稍后重试";
        } else {
            // Anything else lands here, such as a Gson error thrown by convert.
            text = "数据解析失败";
        }
        // With no activity given, the toast uses the application context.
        Context context = activity != null ? activity : OkHttpUtils.getContext();
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Before the request (main thread): shows the dialog. */
    public void onBefore() {
        // No dialog without a live page. onAfter then finds dialog null and does nothing.
        if (activity == null || activity.isFinishing()) return;
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        if (message != null) dialog.setMessage(message);
        dialog.show();
    }

    /** After the answer or the error (main thread): dismisses the dialog. */
    public void onAfter() {
        // dialog is non-null only when onBefore had an activity, so activity is non-null here.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) dialog.dismiss();
    }

    /** The body as a T; runs on the worker thread for network answers. */
    @SuppressWarnings("unchecked")
    public T convert(byte[] body) {
        // The body is always read as UTF-8.
        String s = new String(body, Charset.forName("UTF-8"));
        if (clazz == String.class) return (T) s;
        return new Gson().fromJson(s, clazz);
    }
}
