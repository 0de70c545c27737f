/*
 * Shows a paged list of loan products for one category. The FastBean passed as extra "fast"
 * supplies the title (its name) and the categoryId sent with every request (its id). loadData asks
 * for page pageNo with 10 items in cache-first-then-network mode. The cache callback fills only
 * page 1, and the network callback replaces a page-1 list before appending. Pull-to-refresh resets
 * pageNo to 1 and clears the list; load-more increments pageNo. The adapter holds the same datas
 * list, so the callbacks only change datas and notify. Tapping a row opens WebViewActivity with
 * the product and source details when a user is logged in, and LoginActivity otherwise.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.TuiJianAdapter;
import com.obronix.xinyidaiyyb.bean.FastBean;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.pull.XListView;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速贷款
 */
public class FastDetailActivity extends BaseActivity implements XListView.IXListViewListener {

    FastBean fastBean;
    /**
     * Pull list that reports refresh and load-more to this activity through IXListViewListener.
     */
    XListView lv_data;
    TuiJianAdapter adapter;
    /**
     * Shared with the adapter in addAction. It is changed in place and never replaced, so
     * notifyDataSetChanged reflects each change.
     */
    List<TuiJian> datas= new ArrayList<>();
    /**
     * 1-based page index sent with every request; onRefresh resets it and onLoadMore increments
     * it.
     */
    int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_detail);
         // The extra must be a FastBean, because its name and id are used for the title and for
         // every load.
         fastBean = (FastBean) getIntent().getSerializableExtra("fast");
        //创建标题栏
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle(fastBean.name,null);

        // initView must come first, because addAction and initListener use lv_data. addAction must
        // also run before loadData so the adapter exists when a callback notifies it.
        initView();
        addAction();
        initListener();
        loadData(fastBean.id);
    }

    /**
     * 加载网络数据
     */
    public void loadData(int id){
        OkHttpUtils.get(URLDefind.LOAN_LIST_BY_TAG)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("categoryId",""+id)
                .params("pageNo",""+pageNo)
                .params("pageSize","10")
                .execute(new DialogCallback<String>(this,String.class,"加载中...") {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        
                        // Both indicators are stopped, so whichever gesture started this load
                        // ends, even if the body turns out to be unusable.
                        lv_data.stopLoadMore();
                        lv_data.stopRefresh();
                        if (s!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.getInt("statusCode");
                                if (code==200) {
                                    // In cache-then-request mode, the cache callback may already
                                    // have put page 1 into datas. This clear makes the network
                                    // page replace those rows instead of duplicating them.
                                    if (pageNo==1&&datas.size()>0){
                                        //清空同一个列表，适配器持有的是它
                                        datas.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    JSONArray data = jsonObject.getJSONArray("data");

                                    Gson gson = new Gson();
                                    TypeToken<List<TuiJian>> typeToken = new TypeToken<List<TuiJian>>() {};
                                    List<TuiJian> tuiJianList = gson.fromJson(data.toString(),typeToken.getType());
                                    // An empty or null page shows "暂无更多数据" and leaves the list
                                    // unchanged.
                                    if (tuiJianList==null||tuiJianList.size()==0){
                                        ToastShow("暂无更多数据");
                                    }else {
                                        datas.addAll(tuiJianList);
                                        adapter.notifyDataSetChanged();
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        if (s!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.getInt("statusCode");
                                // Cached data is applied only to the first page. A cached later
                                // page is ignored, so it cannot be appended below the rows already
                                // shown.
                                if (code==200&&pageNo==1) {


                                    JSONArray data = jsonObject.getJSONArray("data");

                                    Gson gson = new Gson();
                                    TypeToken<List<TuiJian>> typeToken = new TypeToken<List<TuiJian>>() {};
                                    List<TuiJian> tuiJianList = gson.fromJson(data.toString(),typeToken.getType());
                                    if (tuiJianList==null|| tuiJianList.size()==0){
                                        ToastShow("暂无更多数据");
                                    }else {
                                        datas.addAll(tuiJianList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }


                });

    }

    private void addAction(){
        adapter = new TuiJianAdapter(this);
        // setType(1) and setList(datas) configure the adapter before it is attached to the list.
        adapter.setType(1);
        adapter.setList(datas);
        lv_data.setAdapter(adapter);
    }



    private void initListener() {
        lv_data.setXListViewListener(this);
        lv_data.setPullLoadEnable(true);
        lv_data.setPullRefreshEnable(true);
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(GloData.getCustomerDTO()==null){
                    Intent intent = new Intent(FastDetailActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else {
                    // Position 0 is ignored, and the other positions are shifted down by one to
                    // index the adapter. For example, tapping position 3 opens adapter item 2.
                    if (position==0){
                        return;
                    }
                    TuiJian tuiJian = (TuiJian) adapter.getItem(position - 1);
                    if (tuiJian != null) {
                        Intent intent = new Intent(FastDetailActivity.this, WebViewActivity.class);
                        intent.putExtra("name", tuiJian.name);
                        intent.putExtra("url", tuiJian.url);
                        intent.putExtra("id", tuiJian.id);
                        // The flag is sent as a string; for example, 1 becomes "1".
                        intent.putExtra("flag", ""+tuiJian.flag);
                        intent.putExtra("fromCategoryId", tuiJian.currentCategoryId);
                        intent.putExtra("fromTagId", tuiJian.currentTagId);
                        // The source page name is a fixed label, while the category and tag ids
                        // come from the tapped item.
                        intent.putExtra("fromPageName", "快速贷款");

                        startActivity(intent);


                    }
                }
            }
        });
    }

    private void initView() {
        lv_data = (XListView) findViewById(R.id.lv_data);
    }

    @Override
    public void onRefresh() {
        // The list is cleared immediately, before page 1 is requested again, so the rows are empty
        // while the refresh is in flight.
        datas.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData(fastBean.id);
    }

    @Override
    public void onLoadMore() {
        // Load-more requests the next page, and its items are appended after the existing rows.
        pageNo++;
        loadData(fastBean.id);
    }
}
