/*
 * Builds the home screen from three GET requests: a banner carousel, a recommended list and a hot
 * list. Each JSON reply is checked for statusCode 200 and parsed with Gson into BannerList or
 * TuiJian items. onCreateView inflates the layout once and reuses it. It then finds the views,
 * creates the adapters and attaches the listeners before issuing the requests, so the callbacks
 * always find adapters in place. Tapping a list item or banner slide opens a detail or web page,
 * or the login screen when GloData holds no customer. The category id saved by loadData and the
 * pageNo counter drive change(), which loads another page of that category into the recommended
 * list.
 */
package com.obronix.xinyidaiyyb.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.ActionActivity;
import com.obronix.xinyidaiyyb.activity.CreditActivity;
import com.obronix.xinyidaiyyb.activity.DetailActivity;
import com.obronix.xinyidaiyyb.activity.LoanActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.adapter.HotAdapter;
import com.obronix.xinyidaiyyb.adapter.TuiJianAdapter;
import com.obronix.xinyidaiyyb.bean.BannerList;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.TuiJian;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.GlideImageLoader;
import com.obronix.xinyidaiyyb.utils.ListViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the four shortcut rows through onClick; list and banner taps use their own
 * listeners set in initListener.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    View myView;
    ListView lv_tuijian;
    ListView lv_hot;
    LinearLayout ll_loan;
    LinearLayout ll_action;
    LinearLayout ll_xyk;
    LinearLayout ll_change;
    ScrollView sv;
    TuiJianAdapter tuijianAdapter;
    HotAdapter hotAdapter;

    /**
     * setBanner rebuilds this from the img of each BannerList, in the same order as banners, so a
     * slide's index matches its entry there.
     */
    List<String> images = new ArrayList<>();
    Banner banner;
    /**
     * Stays 0 until loadData parses a category id; change() does nothing while it is 0.
     */
    int categoryId = 0;
    /**
     * Replaced wholesale by setBanner; the banner click listener reads it with position - 1.
     */
    List<BannerList> banners = new ArrayList<>();
    /**
     * The first change() asks for page 2. Each finished change request, whether it succeeds or
     * fails, moves the counter up by one, so it runs 2, 3, 4 and so on.
     */
    int pageNo = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls reuse the same view tree and
        // the fields that point into it.
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_home, container, false);
        } else {
            // A reused view may still be attached to the container from the previous call. It is
            // detached first because Android rejects adding a view that already has a parent,
            // throwing IllegalStateException.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }

        // Order matters: init fills the view fields, and addAction creates the adapters before
        // initListener and the request callbacks use them. All of this reruns on every
        // onCreateView, so the requests are sent again each time.
        init(myView);
        loadBanner();
        addAction();
        initListener();
        loadData();
        loadXyk();
        return myView;
    }

    private void loadXyk() {
        // With FIRST_CACHE_THEN_REQUEST, a cached reply arrives through onCacheResponse and the
        // network reply through onResponse. Both bodies parse the same way, so whichever arrives
        // last fills the hot list.
        GetRequest request = OkHttpUtils.get(URLDefind.HOME_XYK).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new DialogCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Only the first element of data is used. If data is empty, get(0)
                            // throws JSONException, which is caught below, and the list keeps its
                            // previous items.
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            JSONArray list = object.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type tuijiantype = new TypeToken<List<TuiJian>>() {
                            }.getType();

                            List<TuiJian> tuijian = gson.fromJson(list.toString(), tuijiantype);
                            hotAdapter.setList(tuijian);
                            // The list height is recalculated after every setList, so it follows
                            // the new item count.
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_hot);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            JSONArray list = object.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type tuijiantype = new TypeToken<List<TuiJian>>() {
                            }.getType();

                            List<TuiJian> tuijian = gson.fromJson(list.toString(), tuijiantype);

                            hotAdapter.setList(tuijian);
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_hot);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadData() {
        GetRequest request = OkHttpUtils.get(URLDefind.HOME_LOAN).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new DialogCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            // The category id of the first data element is kept so that change()
                            // can page within the same category.
                            categoryId = object.getInt("id");
                            JSONArray list = object.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type tuijiantype = new TypeToken<List<TuiJian>>() {
                            }.getType();

                            List<TuiJian> tuijian = gson.fromJson(list.toString(), tuijiantype);

                            tuijianAdapter.setList(tuijian);
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject object = (JSONObject) jsonArray.get(0);
                            categoryId = object.getInt("id");
                            JSONArray list = object.getJSONArray("dataList");

                            Gson gson = new Gson();
                            Type tuijiantype = new TypeToken<List<TuiJian>>() {
                            }.getType();

                            List<TuiJian> tuijian = gson.fromJson(list.toString(), tuijiantype);

                            tuijianAdapter.setList(tuijian);
                            ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadBanner() {
        GetRequest request = OkHttpUtils.get(URLDefind.BANNER).tag(this).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new DialogCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("statusCode");
                        if (code == 200) {
                            // For banners, data is itself the item array; there is no nested
                            // dataList as in the list replies.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<BannerList>>() {
                            }.getType();
                            List<BannerList> bannerList = gson.fromJson(jsonArray.toString(), type);
                            setBanner(bannerList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Cached banner replies are ignored, so the carousel is filled only from the network
            // reply.
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

            }
        });

    }

    private void initListener() {
        //去除自动获得焦点
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
        // Requesting focus on the banner at setup keeps the initial focus at the carousel rather
        // than on a later view.
        banner.requestFocus();

        ll_loan.setOnClickListener(this);
        ll_action.setOnClickListener(this);
        ll_xyk.setOnClickListener(this);
        ll_change.setOnClickListener(this);
        //滑动置顶
        sv.smoothScrollTo(0, 0);

        lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every item tap is gated on login: with no customer in GloData, the login screen
                // opens instead of the item.
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // The row index i is used directly as the adapter position.
                    TuiJian tuiJian = (TuiJian) tuijianAdapter.getItem(i);
                    intent.putExtra("id", tuiJian.id);
                    // flag is sent as a String by concatenating it with an empty string, whatever
                    // its declared type.
                    intent.putExtra("flag", "" + tuiJian.flag);
                    intent.putExtra("fromCategoryId", tuiJian.currentCategoryId);
                    intent.putExtra("fromTagId", tuiJian.currentTagId);
                    // The source page name is sent along with the category and tag ids of the
                    // tapped item.
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });

        //热门
        lv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Hot items open WebViewActivity with the item's name and url, whereas
                    // recommended items open DetailActivity.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    TuiJian tuiJian = (TuiJian) hotAdapter.getItem(i);
                    intent.putExtra("name", tuiJian.name);
                    intent.putExtra("url", tuiJian.url);
                    intent.putExtra("id", tuiJian.id);
                    intent.putExtra("flag", "" + tuiJian.flag);
                    intent.putExtra("fromCategoryId", tuiJian.currentCategoryId);
                    intent.putExtra("fromTagId", tuiJian.currentTagId);
                    intent.putExtra("fromPageName", "首页");
                    startActivity(intent);
                }
            }
        });

        //Banner
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (GloData.getCustomerDTO() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Log.v("position", position + "==================");
                    // position is treated as 1-based: a click on position 1 reads banners.get(0).
                    BannerList bannerList = banners.get(position - 1);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("name", "活动");
                    intent.putExtra("url", bannerList.url);
                    // The banner's dataId goes out under the same "id" key the list items use.
                    intent.putExtra("id", bannerList.dataId);
                    startActivity(intent);
                }
            }
        });

    }

    private void addAction() {
        tuijianAdapter = new TuiJianAdapter(getActivity());
        lv_tuijian.setAdapter(tuijianAdapter);

        hotAdapter = new HotAdapter(getActivity());
        lv_hot.setAdapter(hotAdapter);
    }

    private void init(View myView) {
        banner = (Banner) myView.findViewById(R.id.banner);

        lv_tuijian = (ListView) myView.findViewById(R.id.lv_tuijian);
        lv_hot = (ListView) myView.findViewById(R.id.lv_hot);

        ll_loan = (LinearLayout) myView.findViewById(R.id.ll_loan);
        ll_action = (LinearLayout) myView.findViewById(R.id.ll_action);
        ll_xyk = (LinearLayout) myView.findViewById(R.id.ll_xyk);

        sv = (ScrollView) myView.findViewById(R.id.sv);

        ll_change = (LinearLayout) myView.findViewById(R.id.ll_change);
    }

    private void setBanner(List<BannerList> bannerList) {
        // banners and images come from the same list, which keeps slide indexes aligned with
        // BannerList entries.
        banners = bannerList;
        //设置指示器样式
        banner.setBannerStyle(1);
        // 设置图片加载器
        banner.setImageLoader(new GlideImageLoader());

        // A fresh list on each call means a second banner load replaces the old image URLs instead
        // of appending to them.
        images = new ArrayList<>();
        for (BannerList item : bannerList) {
            images.add(item.img);
        }
        // 设置图片集合
        banner.setImages(images);
        // 设置切换动画
        banner.setBannerAnimation(Transformer.Default);
        //设置是否应该自动播放
        banner.isAutoPlay(true);
        //设置轮播间隔时间
        banner.setDelayTime(3000);

        //设置指示器位置
        banner.setIndicatorGravity(6);
        // start() is called last, after the loader, images, animation and timing are all set.
        banner.start();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the four rows registered in initListener reach these cases.
        switch (v.getId()) {
            case R.id.ll_loan:
                Intent loan_intent = new Intent(getActivity(), LoanActivity.class);
                startActivity(loan_intent);
                break;
            case R.id.ll_xyk:
                Intent xyk_intent = new Intent(getActivity(), CreditActivity.class);
                startActivity(xyk_intent);
                break;
            case R.id.ll_action:
                Intent action_intent = new Intent(getActivity(), ActionActivity.class);
                startActivity(action_intent);
                break;
            case R.id.ll_change:
                change();
                break;
            default:
                break;
        }
    }

    private void change() {
        // Without a category id from loadData there is nothing to page through, so the tap is
        // ignored.
        if (categoryId != 0) {

            HttpParams params = new HttpParams();
            params.put("pageNo", "" + pageNo);

            // NO_CACHE is used so that each tap fetches a new page from the network instead of a
            // stored one.
            GetRequest request = OkHttpUtils
                    .get(URLDefind.HOME_CHANGE)
                    .tag(this)
                    .params(params)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params("categoryId", "" + categoryId);

            // Unlike the initial loads, this request passes a message string to DialogCallback
            // where the others pass null.
            request.execute(new DialogCallback<String>(getActivity(), String.class, "加载中...") {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    // The counter advances before parsing, so a reply that is not 200 or cannot be
                    // parsed still moves on to the next page.
                    pageNo++;
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("statusCode");
                            if (code == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                Gson gson = new Gson();
                                Type tuijiantype = new TypeToken<List<TuiJian>>() {
                                }.getType();

                                // In this reply, data is the TuiJian array itself, not
                                // data[0].dataList as in the HOME_LOAN reply. The parsed page is
                                // handed to the recommended list.
                                List<TuiJian> tuijian = gson.fromJson(jsonArray.toString(), tuijiantype);
                                tuijianAdapter.setList(tuijian);
                                ListViewUtils.setListViewHeightBasedOnChildren(lv_tuijian);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    // A failed request also advances pageNo, so the next tap asks for the page
                    // after the one that failed.
                    pageNo++;
                }
            });
        }
    }
}
