/*
 * Shows the details of one loan product and lets the user apply for it. onCreate reads the product
 * id and three optional source fields from the intent, then starts two independent requests.
 * loadData fetches the detail with no cache; on status 200 it reveals the scroll view and fills
 * the views through updataView. addLook posts a view record and ignores the reply. The apply
 * button sends logged-out users to LoginActivity and everyone else to WebViewActivity with the
 * product's name and url. That second path depends on detailBean having been set by a successful
 * loadData.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.DetailBean;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.widget.CircleImageView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    ScrollView sv;//总的布局
    CircleImageView iv_img;//产品图标
    TextView tv_name;//产品名字
    TextView tv_applyCount;//申请人数
    TextView tv_monthRate;//月利息
    TextView tv_amount;//贷款范围
    TextView tv_deadline;//期限范围
    TextView tv_conditionDesc;//申请条件
    TextView tv_auditDesc;//资料要求
    TextView tv_description;//介绍
    Button btn_subimt;//立即申请
    /**
     * Product id from the intent, defaulting to 0 when the extra is absent. It is used both in the
     * detail URL and as dataId in the view record.
     */
    int id = 0;
    /**
     * Null until the detail request succeeds; set in the response callback and again in
     * updataView.
     */
    DetailBean detailBean;
    //点击量数据;
    String fromCategoryId;
    String fromTagId;
    String fromPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        //创建标题栏
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("产品详情",null);

        Intent intent = getIntent();
        id = intent.getIntExtra("id",0);
        fromCategoryId = intent.getStringExtra("fromCategoryId");
        fromPageName = intent.getStringExtra("fromPageName");
        fromTagId = intent.getStringExtra("fromTagId");

        initView();
        loadData(id);

        // addLook runs without waiting for loadData; neither callback depends on the other's
        // result.
        addLook();

        initListener();


    }

    private void initListener() {

        btn_subimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null customer in GloData means no user is logged in.
                if (GloData.getCustomerDTO()==null) {
                    //未登录时先去登录
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    //直接进入申请
                    Intent intent = new Intent(DetailActivity.this, WebViewActivity.class);
                    // Reads detailBean, which is only set once loadData has received status 200.
                    intent.putExtra("name",detailBean.name);
                    intent.putExtra("url",detailBean.url);
                    startActivity(intent);
                }
            }
        });
    }

    private void addLook() {
        HttpParams params = new HttpParams();
        // The int id is sent as text; for example, id 42 becomes "42".
        params.put("dataId",""+id);
        params.put("flag","1");
        // Null source fields are left out of the request rather than sent as empty values.
        if(fromPageName!=null) {
            params.put("fromPageName", fromPageName);
        }
        if (fromCategoryId!=null) {
            params.put("fromCategoryId", fromCategoryId);
        }
        if (fromTagId !=null) {
            params.put("fromTagId", fromTagId);
        }
        // Logs the assembled parameters under the tag "params".
        Log.v("params",params.toString());
        OkHttpUtils.post(URLDefind.ADD_LLOK)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<String>(this,String.class,null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }
                });

    }

    private void initView() {
        sv = (ScrollView) findViewById(R.id.sv);
        iv_img = (CircleImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_applyCount = (TextView) findViewById(R.id.tv_applyCount);
        tv_monthRate = (TextView) findViewById(R.id.tv_monthRate);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        tv_conditionDesc = (TextView) findViewById(R.id.tv_conditionDesc);
        tv_auditDesc = (TextView) findViewById(R.id.tv_auditDesc);
        tv_description = (TextView) findViewById(R.id.tv_description);
        btn_subimt = (Button) findViewById(R.id.btn_subimt);

    }

    /**
     * 加载数据
     */
    private void loadData(int id) {
        // The id is appended straight to the detail URL, so id 42 requests LOAN_DETAIL followed by
        // "42".
        OkHttpUtils.get(URLDefind.LOAN_DETAIL+id)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new DialogCallback<String>(this, String.class,"加载中...") {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            JSONObject dataObj = new JSONObject(s);
                            int code = dataObj.getInt("statusCode");
                            Gson gson = new Gson();
                            if (code == 200) {
                                // The scroll view is made visible only on success; on any other
                                // status it keeps its layout visibility.
                                sv.setVisibility(View.VISIBLE);
                                String data = dataObj.getString("data");
                                TypeToken<DetailBean> typeToken = new TypeToken<DetailBean>() {
                                };
                                // The "data" field is read as a JSON string and then mapped onto
                                // DetailBean by Gson.
                                detailBean = gson.fromJson(data, typeToken.getType());

                                updataView(detailBean);
                            } else {
                                // A non-200 reply shows the server's "message" text as a toast.
                                ToastShow(dataObj.getString("message"));

                            }
                        } catch (JSONException e) {
                            // A malformed body, or a missing "statusCode", "data" or "message"
                            // field, is only printed; no message is shown.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                    }
                });
    }

    /**
     * 更新页面
     */
    private void updataView(DetailBean detailBean) {
        this.detailBean = detailBean;
        // The product icon is loaded from its URL by the application-wide image loader.
        MyApplication.imageLoader.displayImage(detailBean.img, iv_img);
        tv_name.setText(detailBean.name);
        // Numbers are wrapped in fixed labels; for example, applyCount 120 shows "申请人数:120人".
        tv_applyCount.setText("申请人数:" + detailBean.applyCount + "人");
        tv_monthRate.setText("参考月息:" + detailBean.monthRate);
        tv_amount.setText("贷款范围:" + detailBean.amount);
        tv_deadline.setText("期限范围:" + detailBean.deadline);
        tv_conditionDesc.setText(detailBean.conditionDesc);
        tv_auditDesc.setText(detailBean.auditDesc);
        tv_description.setText(detailBean.description);

    }

}
