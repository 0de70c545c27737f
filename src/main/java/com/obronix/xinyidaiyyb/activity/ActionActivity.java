/*
 * Shows a paged, pull-to-refresh list of promotional activities and opens the tapped one in a web
 * view. loadData requests the current pageNo with ten items per page. With the cache-then-request
 * mode, the cached answer reaches onCacheResponse first and the network answer reaches onResponse
 * after it. Both callbacks append to datas, the list the adapter is built on, and each change is
 * followed by notifyDataSetChanged. Pull-to-refresh resets to page 1 and empties the list, and
 * load-more raises pageNo by one.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.MsgAdapter;
import com.obronix.xinyidaiyyb.bean.Action;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.pull.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends BaseActivity implements XListView.IXListViewListener {
    XListView lv_data;
    MsgAdapter adapter;
    /**
     * Page of the most recent request; starts at 1 and is sent as the pageNo parameter.
     */
    int pageNo = 1;
    List<Action> datas = new ArrayList<>();
    /**
     * Created when the activity is constructed, so runnables posted through it run on that thread,
     * the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // initView must run before addAction, because addAction sets the adapter on lv_data, which
        // initView looks up.
        initView();
        addAction();
        loadData();
        initListener();
    }

    private void initListener() {
        lv_data.setXListViewListener(this);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A guest tap opens the login screen instead of the activity page.
                if (GloData.getCustomerDTO() == null) {
                    Intent i = new Intent(ActionActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    // position 0 is the list header
                    if (position != 0) {
                        // The header takes position 0, so tapping position 3 opens the item at
                        // index 2.
                        Action an = (Action) adapter.getItem(position - 1);
                        if (an != null) {
                            Intent intent = new Intent(ActionActivity.this, WebViewActivity.class);
                            intent.putExtra("name", an.title);
                            intent.putExtra("url", an.url);
                            intent.putExtra("id", an.id);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * One request per call; the same callbacks serve the first load, refreshes and later pages.
     */
    private void loadData() {
        GetRequest request = OkHttpUtils.get(URLDefind.ACTION_LIST)
                .tag(this)
                .params("pageNo", pageNo + "")
                .params("pageSize", "10")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new DialogCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // The refresh and load-more indicators stop on every network answer, even when
                // nothing is added afterwards.
                lv_data.stopRefresh();
                lv_data.stopLoadMore();
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int statusCode = json.getInt("statusCode");
                        if (statusCode == 200) {
                            // On page 1 the items cached earlier by onCacheResponse are cleared,
                            // so the fresh page replaces them instead of showing twice.
                            if (pageNo == 1 && datas.size() > 0) {
                                datas.clear();
                            }
                            Gson gson = new Gson();
                            TypeToken<List<Action>> token = new TypeToken<List<Action>>() {
                            };
                            List<Action> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
                            // An empty page only shows a toast; datas and the adapter stay as they
                            // were.
                            if (list == null || list.size() == 0) {
                                ToastShow("暂无更多数据");
                                return;
                            }
                            datas.addAll(list);
                            // The adapter update is posted through the handler so that it runs on
                            // the UI thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the list keeps what it already had.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int statusCode = json.getInt("statusCode");
                        if (statusCode == 200) {
                            // The cache is used only for the first page; later pages come from the
                            // network alone.
                            if (pageNo == 1) {
                                Gson gson = new Gson();
                                TypeToken<List<Action>> token = new TypeToken<List<Action>>() {
                                };
                                List<Action> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
                                datas.addAll(list);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The adapter is given the same datas list that the callbacks change; setType(1) picks the
     * adapter's mode for this screen.
     */
    private void addAction() {
        adapter = new MsgAdapter(this, datas);
        adapter.setType(1);
        lv_data.setAdapter(adapter);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动推荐");
        ImageView iv_back = (ImageView) findViewById(R.id.iv_left);
        iv_back.setVisibility(View.VISIBLE);
        lv_data = (XListView) findViewById(R.id.lv_data);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing datas and notifying before the reload empties the list on screen while page 1
        // loads again.
        pageNo = 1;
        datas.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Going from page 1 to 2 requests the second page with the same page size of 10, and its
        // items are added after the current ones.
        pageNo = pageNo + 1;
        loadData();
    }
}
