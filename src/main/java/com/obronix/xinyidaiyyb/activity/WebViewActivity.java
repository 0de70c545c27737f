/*
 * Shows a web page from the Intent's url, with its name as the title, and reports the opening to
 * the server as a browse record when the Intent carries a flag. onCreate reads every extra into
 * fields first, because initView and addLook read those fields. The WebView must exist (initView)
 * before loadUrl runs.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网页: 显示 url, 标题为 name; 带 flag 的是产品, 打开时记入浏览历史
 */
public class WebViewActivity extends BaseActivity {
    WebView wv_data;
    String name;
    String url;
    /**
     * Stays 0 when the Intent has no "id" extra, and is then sent as dataId "0".
     */
    int id = 0;
    String flag;
    //点击量数据
    String fromCategoryId;
    String fromTagId;
    String fromPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        url = intent.getStringExtra("url");
        id = intent.getIntExtra("id", 0);
        flag = intent.getStringExtra("flag");
        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromTagId = intent.getStringExtra("fromTagId");
        fromPageName = intent.getStringExtra("fromPageName");

        new SecondTitle(this).setTitle(name, null);

        initView();
        wv_data.loadUrl(url);
        if (flag != null) {
            addLook();
        }
    }

    private void initView() {
        wv_data = (WebView) findViewById(R.id.wv_data);
        wv_data.getSettings().setJavaScriptEnabled(true);
        //链接在本页面打开
        wv_data.setWebViewClient(new WebViewClient() {
            // Returning true marks the link as handled, since view.loadUrl has already started it
            // in this same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 加入浏览历史
     */
    private void addLook() {
        // The record always carries dataId and flag; each of the three from* values goes in only
        // when the Intent gave it.
        HttpParams params = new HttpParams();
        params.put("dataId", "" + id);
        params.put("flag", flag);
        if (fromPageName != null) {
            params.put("fromPageName", fromPageName);
        }
        if (fromCategoryId != null) {
            params.put("fromCategoryId", fromCategoryId);
        }
        if (fromTagId != null) {
            params.put("fromTagId", fromTagId);
        }
        // The request keeps the default NO_CACHE mode, so onCacheResponse is never reached. A
        // spinner with no message shows while it runs, and a failure goes to DialogCallback's
        // toast. The empty bodies mean a successful answer is simply ignored.
        OkHttpUtils.post(URLDefind.ADD_LLOK)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<String>(this, String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }
                });
    }
}
