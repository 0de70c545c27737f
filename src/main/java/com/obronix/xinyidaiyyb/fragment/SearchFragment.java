/*
 * Shows a horizontal row of search tags above a list of loan entries for the selected tag, and
 * opens a detail screen (or login, when no customer is held in GloData) when an entry is tapped.
 * onCreateView builds views and adapters in initView and addAction, then loadTags fetches the
 * tags, marks the first one selected and passes its id to loadData, which fills the list. Both
 * requests use the cache mode named FIRST_CACHE_THEN_REQUEST, and the callback has separate
 * onCacheResponse and onResponse methods. The most recently created instance is kept in the static
 * searchFragment field, and loadData is public.
 */
package com.obronix.xinyidaiyyb.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.DetailActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.adapter.GalleryAdapter;
import com.obronix.xinyidaiyyb.adapter.TuiJianAdapter;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.SearchTag;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.ListViewUtils;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {
    /**
     * The inflated root is kept across onCreateView calls so the layout is inflated only once; on
     * later calls it must be detached from its old parent first, because Android throws
     * IllegalStateException when a View that already has a parent is added to another container.
     */
    View myView;
    ListView lv_tuijian;
    RecyclerView mRecyclerView;
    GalleryAdapter mAdapter;
    TuiJianAdapter adapter;
    TextView tv_title;
    /**
     * Assigned in every onCreateView, so it points at the last instance whose view was created.
     */
    public static SearchFragment searchFragment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_search, container, false);
        } else {
            ViewParent vp = myView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(myView);
            }
        }
        // The calls below depend on their order: initView must find lv_tuijian before addAction
        // attaches an adapter to it, and mAdapter must exist before the tag response calls setList
        // on it.
        searchFragment=this;
        initView(myView);
        addAction();
        loadTags();
        initListener();
        return myView;
    }
    private void initListener() {
        lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing customer in GloData sends the user to LoginActivity instead of the
                // detail screen.
                if(GloData.getCustomerDTO()==null){
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The row position indexes straight into the adapter's current list, so the
                    // extras come from whatever list loadData set last.
                    TuiJian tj = (TuiJian) adapter.getItem(position);
                    intent.putExtra("id",tj.id);
                    intent.putExtra("fromCategoryId", tj.currentCategoryId);
                    intent.putExtra("fromTagId",tj.currentTagId );
                    // Passes the title text, which initView sets to "贷款搜索", as the page name.
                    intent.putExtra("fromPageName",tv_title.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    private void loadTags() {
        // Tagged with this fragment, so requests can be identified by that tag.
        GetRequest request = OkHttpUtils.get(URLDefind.SEARCH_TAGS).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        request.execute(new DialogCallback<String>(getActivity(), String.class,null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if(s!=null){
                    try {
                        JSONObject root = new JSONObject(s);
                        // Only a body with statusCode 200 is used; any other code, or a body that
                        // is not this JSON shape, leaves the tag row and list as they were.
                        int sCode = root.getInt("statusCode");
                        if (sCode == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<SearchTag>> tt = new TypeToken<List<SearchTag>>() {
                            };
                            List<SearchTag> searchTags = gson.fromJson(root.getJSONArray("data").toString(), tt.getType());
                            // A null or empty tag list returns early, so neither the tag row nor
                            // the loan list is loaded.
                            if(searchTags==null||searchTags.size()==0){
                                return;
                            }
                            // The first tag is flagged selected before setList, so the adapter
                            // receives the flag with the list; with tags of ids 5 and 9, tag 5 is
                            // marked and loadData(5) runs.
                            SearchTag t = searchTags.get(0);
                            t.isSelect=true;
                            mAdapter.setList(searchTags);
                            loadData(t.id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    if (s != null) {
                        JSONObject root = new JSONObject(s);
                        int sCode = root.getInt("statusCode");
                        if (sCode == 200) {
                            Gson gson = new Gson();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void loadData(int tagId) {
        // The tag id is sent as a string parameter, e.g. tagId=5.
        GetRequest request = OkHttpUtils.get(URLDefind.LOAN_LIST_BY_TAG).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params("tagId",""+tagId);
        request.execute(new DialogCallback<String>(getActivity(), String.class,"加载中...") {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if(s!=null){
                    try {
                        JSONObject root = new JSONObject(s);
                        int sCode = root.getInt("statusCode");
                        if (sCode == 200) {
                            JSONArray data = root.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<TuiJian>> tt = new TypeToken<List<TuiJian>>() {
                            };
                            List<TuiJian> tuiJians = gson.fromJson(data.toString(), tt.getType());
                            // setList replaces the list contents; the height is then recomputed
                            // from the new rows, since the height set earlier was measured for the
                            // previous item count.
                            adapter.setList(tuiJians);
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Parses a cached body exactly like onResponse, so the list can be filled from the
                // cached copy and is replaced again by the network result.
                if (s != null) {
                    try {
                        JSONObject root = new JSONObject(s);
                        int sCode = root.getInt("statusCode");
                        if (sCode == 200) {
                            JSONArray data = root.getJSONArray("data");
                            Gson gson = new Gson();
                            TypeToken<List<TuiJian>> tt = new TypeToken<List<TuiJian>>() {
                            };
                            List<TuiJian> tuiJians = gson.fromJson(data.toString(), tt.getType());
                            adapter.setList(tuiJians);
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private void addAction() {
        adapter = new TuiJianAdapter(getActivity());
        adapter.setType(1);
        lv_tuijian.setAdapter(adapter);
        // Sizes the list while the adapter is still empty; loadData repeats this after each data
        // change.
        ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);
    }
    private void initView(View myView) {
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText("贷款搜索");
        lv_tuijian = (ListView) myView.findViewById(R.id.lv_tuijian);
        mRecyclerView = (RecyclerView) myView.findViewById(R.id.id_recyclerview_horizontal);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the tags out in a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置适配器
        mAdapter = new GalleryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }
}
