/*
 * Shows the credit card page as one flat, sectioned list. After the layout and title are set,
 * initView finds the pinned-section list, and loadData requests the card list in
 * cache-first-then-network mode. Only the network callback fills the list, because the cache
 * callback does nothing. The response's "data" object holds "dataList" (top entries) and
 * "loanCategoryList" (categories, each with its own dataList). Both are flattened in order into
 * cards, and HeadAdapter draws each row by its type tag. initView must run before loadData because
 * the callback sets the adapter on lv_xyk.
 */
package com.obronix.xinyidaiyyb.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.HeadAdapter;
import com.obronix.xinyidaiyyb.bean.CardBean;
import com.obronix.xinyidaiyyb.bean.LoanList;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡页面
 */
public class CreditActivity extends BaseActivity {

    /**
     * Pinned-section list looked up in initView; the response callback gives it an adapter.
     */
    PinnedSectionListView lv_xyk;
    /**
     * Flat list of every row, headers and items together. The parsing loops append to it and it is
     * then passed to HeadAdapter.
     */
    List<CardBean> cards = new ArrayList<>();
    HeadAdapter xyk_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        //创建标题栏
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("信用卡",null);

        initView();
        addAction();
        loadData();

        initListener();


    }

    private void initListener() {

    }

    private void addAction() {

    }

    private void loadData() {
        OkHttpUtils.get(URLDefind.XYK_LIST)
                .tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new DialogCallback<String>(this,String.class,"加载中...") {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // A null body is skipped and the list stays as it was.
                        if (s!=null){
                            try {
                                JSONObject dataObj = new JSONObject(s);
                                // getInt throws JSONException when "statusCode" is missing; the
                                // catch below only prints it, so nothing is shown.
                                int code = dataObj.getInt("statusCode");

                                // Any status other than 200 leaves the list unchanged and shows no
                                // message.
                                if(code==200) {
                                    Gson gson = new Gson();
                                    JSONObject data = dataObj.getJSONObject("data");

                                    TypeToken<List<TuiJian>> typeToken2 = new TypeToken<List<TuiJian>>() {
                                    };
                                    // Top entries come first in cards. Each TuiJian is copied
                                    // field by field into a CardBean with type XYK.
                                    List<TuiJian> dataList = gson.fromJson(data.getJSONArray("dataList").toString(), typeToken2.getType());
                                    for (TuiJian tuijian : dataList) {
                                        CardBean cardBean = new CardBean();
                                        cardBean.name = tuijian.name;
                                        cardBean.amount = tuijian.amount;
                                        cardBean.applyCount = tuijian.applyCount;
                                        cardBean.id = tuijian.id;
                                        cardBean.img = tuijian.img;
                                        cardBean.monthRate = tuijian.monthRate;

                                        cardBean.open = tuijian.open;
                                        cardBean.special = tuijian.special;
                                        cardBean.tag = tuijian.tag;
                                        cardBean.url = tuijian.url;
                                        cardBean.flag = tuijian.flag;
                                        cardBean.currentCategoryId = tuijian.currentCategoryId;
                                        cardBean.currentTagId = tuijian.currentTagId;
                                        // The type value is what HeadAdapter uses to choose how
                                        // this row is drawn.
                                        cardBean.type = HeadAdapter.XYK;
                                        cards.add(cardBean);
                                    }

                                    TypeToken<List<LoanList>> typeToken = new TypeToken<List<LoanList>>() {
                                    };
                                    // Each category adds one title row followed by its own items.
                                    // For example, 2 top entries plus one category with 3 items
                                    // gives 6 rows: XYK, XYK, ITEM_TITLE, ITEM_INTRODUCE,
                                    // ITEM_INTRODUCE, ITEM_INTRODUCE.
                                    List<LoanList> loanCategoryList = gson.fromJson(data.getJSONArray("loanCategoryList").toString(), typeToken.getType());
                                    for (LoanList loanList : loanCategoryList) {
                                        CardBean cardBean = new CardBean();
                                        cardBean.name = loanList.name;
                                        // Title rows carry only the category name; every other
                                        // field stays at its default.
                                        cardBean.type = HeadAdapter.ITEM_TITLE;
                                        cards.add(cardBean);
                                        // Items follow their title directly, so each section's
                                        // rows stay contiguous under its header.
                                        for (TuiJian tuijian : loanList.dataList) {
                                           CardBean cardBean2 = new CardBean();
                                            cardBean2.name = tuijian.name;
                                            cardBean2.amount = tuijian.amount;
                                            cardBean2.applyCount = tuijian.applyCount;
                                            cardBean2.id = tuijian.id;
                                            cardBean2.img = tuijian.img;
                                            cardBean2.monthRate = tuijian.monthRate;

                                            cardBean2.open = tuijian.open;
                                            cardBean2.special = tuijian.special;
                                            cardBean2.tag = tuijian.tag;
                                            cardBean2.url = tuijian.url;
                                            cardBean2.flag = tuijian.flag;
                                            cardBean2.currentCategoryId = tuijian.currentCategoryId;
                                            cardBean2.currentTagId = tuijian.currentTagId;

                                            // Category items are tagged ITEM_INTRODUCE, unlike the
                                            // top entries, which are tagged XYK.
                                            cardBean2.type = HeadAdapter.ITEM_INTRODUCE;
                                            cards.add(cardBean2);
                                        }
                                    }

                                    // The adapter is created only after both loops finish, so it
                                    // receives the complete flattened list in one pass.
                                    xyk_adapter = new HeadAdapter(CreditActivity.this, cards);
                                    lv_xyk.setAdapter(xyk_adapter);

                                }
                            } catch (JSONException e) {
                                // A parse failure is only printed; any rows appended before the
                                // failure stay in cards but are never shown, because no adapter
                                // has been set yet.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }


                });
    }

    private void initView(){
        lv_xyk = (PinnedSectionListView) findViewById(R.id.lv_xyk);
    }


}
