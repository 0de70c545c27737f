/*
 * Shows the user's browsing history: it requests a list from the server and fills a ListView
 * through LookAdapter, or shows a placeholder when the list is empty. Tapping an entry opens
 * WebViewActivity with that entry's name, URL, id, flag and source category/tag. The placeholder's
 * loan link opens LoanActivity. The adapter field is only assigned once a non-empty response
 * arrives.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.LookAdapter;
import com.obronix.xinyidaiyyb.adapter.LookBean;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookActivity extends BaseActivity {
    ListView lv_data;
    /**
     * Null until loadData gets a non-empty list; rows exist only then, so the item listener runs
     * only after it is set.
     */
    LookAdapter adapter;
    LinearLayout ll_nodata;
    TextView tv_loan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look);
        SecondTitle title = new SecondTitle(this);
        title.setTitle("浏览记录",null);
        initView();
        addAction();
        // The request is asynchronous, so attaching listeners after starting it is fine; the
        // response arrives later on the callback.
        loadData();
        initListener();
    }

    private void initListener() {
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the adapter at the tapped position; a null item is skipped
                // without opening anything.
                final TuiJian tuiJian = (TuiJian) adapter.getItem(position);
                if (tuiJian != null) {
                    Intent intent = new Intent(LookActivity.this, WebViewActivity.class);
                    intent.putExtra("name", tuiJian.name);
                    intent.putExtra("url", tuiJian.url);
                    intent.putExtra("id", tuiJian.id);
                    // The flag is turned into a String by concatenation, for example 3 becomes
                    // "3".
                    intent.putExtra("flag", "" + tuiJian.flag);
                    intent.putExtra("fromCategoryId", tuiJian.currentCategoryId);
                    intent.putExtra("fromTagId", tuiJian.currentTagId);
                    // Fixed label naming this screen as the source of the visit.
                    intent.putExtra("fromPageName", "浏览记录");
                    startActivity(intent);
                }
            }
        });
        tv_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LookActivity.this,LoanActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        GetRequest request = OkHttpUtils.get(URLDefind.LOOK_LIST).tag(this);
        // A dialog with a loading message is shown while the request runs.
        request.execute(new DialogCallback<String>(this, String.class, "加载中...") {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    // A null body or a non-200 status changes nothing, so both views keep their
                    // layout-defined visibility.
                    if (s!= null){
                        JSONObject json = new JSONObject(s);
                        if (json.getInt("statusCode") == 200) {
                            JSONArray data = json.getJSONArray("data");
                            Gson gson = new Gson();
                            final TypeToken<List<LookBean>> typeToken = new TypeToken<List<LookBean>>() {};
                            final List<LookBean> tuiJianList = gson.fromJson(data.toString(), typeToken.getType());
                            // A non-empty list gets a fresh adapter and replaces the placeholder;
                            // an empty list hides the ListView and shows the placeholder.
                            if( tuiJianList.size()>0){
                                adapter = new LookAdapter(LookActivity.this,tuiJianList);
                                lv_data.setAdapter(adapter);
                                lv_data.setVisibility(View.VISIBLE);
                                ll_nodata.setVisibility(View.GONE);
                            }else{
                                lv_data.setVisibility(View.GONE);
                                ll_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the views are left as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

            }
        });
    }

    private void addAction() {
    }

    private void initView() {
        lv_data =(ListView) findViewById(R.id.lv_data);
        ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);
        tv_loan = (TextView)findViewById(R.id.tv_loan);
    }
}
