/*
 * Shows the recommended-loan list by binding a ListView to LoanList2Adapter and filling it from
 * the LOAN_TUIJIAN request. The request uses the FIRST_CACHE_THEN_REQUEST cache mode with a
 * "加载中..." loading message. Cached and network results are parsed the same way: a body whose
 * statusCode is 200 has its "data" array turned into LoanList items, which are passed to the
 * adapter's setList.
 */
package com.obronix.xinyidaiyyb.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.LoanList2Adapter;
import com.obronix.xinyidaiyyb.bean.LoanList;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanActivity extends BaseActivity {

    ListView lv_data;
    LoanList2Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        new SecondTitle(this).setTitle("贷款推荐", null);

        // initView must come before addAction, which sets the adapter on lv_data, and the adapter
        // must exist before loadData's callbacks call setList on it.
        initView();
        addAction();
        loadData();
        initListener();

    }

    /**
     * Has no body; nothing is registered here.
     */
    private void initListener() {


    }

    private void loadData() {
        OkHttpUtils.get(URLDefind.LOAN_TUIJIAN)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new DialogCallback<String>(LoanActivity.this, String.class, "加载中...") {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A null body is skipped, so the list keeps whatever it showed before.
                        if (s!=null){
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // getInt throws if "statusCode" is missing, and the catch below
                                // swallows it; any code other than 200 leaves the list unchanged.
                                int code = jsonObject.getInt("statusCode");
                                if (code==200){
                                    Gson gson = new Gson();
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    TypeToken<List<LoanList>> token = new TypeToken<List<LoanList>>() {};
                                    // The "data" array is turned back into JSON text so that Gson
                                    // can parse it as a List<LoanList> in one call.
                                    List<LoanList> tuiJianList = gson.fromJson(array.toString(), token.getType());
                                    adapter.setList(tuiJianList);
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
                                if (code==200){
                                    Gson gson = new Gson();
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    TypeToken<List<LoanList>> token = new TypeToken<List<LoanList>>() {};
                                    List<LoanList> tuiJianList = gson.fromJson(array.toString(), token.getType());
                                    adapter.setList(tuiJianList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

    }

    private void addAction() {
        // Creates the adapter with this activity as context; it holds no rows until a response
        // calls setList.
        adapter = new LoanList2Adapter(this);
        lv_data.setAdapter(adapter);
    }

    private void initView() {
        lv_data = (ListView) findViewById(R.id.lv_data);
    }
}
