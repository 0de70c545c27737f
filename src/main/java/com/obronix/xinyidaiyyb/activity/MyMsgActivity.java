/*
 * Shows the user's messages in a pull-to-refresh list, fetched 10 per page. Opening the screen
 * clears the home screen's unread count if the home screen exists. loadData fetches page pageNo
 * with cache-then-network mode, so a stored first page can appear before the live one. onRefresh
 * resets to page 1 and onLoadMore moves to the next page, and both share the datas list that the
 * adapter displays. Tapping a message opens it in WebViewActivity with its title, url and id.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends BaseActivity implements XListView.IXListViewListener{


	XListView lv_data;
	LinearLayout ll_nodata;
	/**
	 * The page number is 1-based and shared by the refresh, load-more and response code. Each
	 * response is read against whatever pageNo holds when it arrives.
	 */
	int pageNo = 1;

	MsgAdapter adapter;
	/**
	 * The adapter reads this same list, so each change is followed by notifyDataSetChanged to
	 * redraw.
	 */
	List<Action> datas = new ArrayList<Action>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg_adapter);
		SecondTitle title = new SecondTitle(this);
		title.setTitle("我的消息", null);
		if (HomeActivity.homeActivity != null) {
			GloData.setNum(0);
			HomeActivity.homeActivity.updataUnread();
		}
		// The order matters: initView finds the views, addAction builds the adapter, and only then
		// does initListener attach handlers that use both.
		initView();
		addAction();
		initListener();
		loadData();
	}

	
	private void initListener() {
		lv_data.setXListViewListener(this);
		lv_data.setPullLoadEnable(true);
		lv_data.setPullRefreshEnable(true);
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position !=  0) {
					// Subtracting one skips the header, so list position 3 maps to adapter item 2.
					Action action = (Action) adapter.getItem(position - 1);
					if (action!=null) {
						Intent intent = new Intent(MyMsgActivity.this,WebViewActivity.class);
						intent.putExtra("name", action.title);
						intent.putExtra("url", action.url);
						intent.putExtra("id", action.id);
						startActivity(intent);
					}
				}
			}
		});
		tv_loan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMsgActivity.this,LoanActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void addAction() {
		adapter = new MsgAdapter(this ,datas);
		lv_data.setAdapter(adapter);
	}
	TextView tv_loan;
	private void loadData() {
		// In FIRST_CACHE_THEN_REQUEST mode, onCacheResponse can fire with the stored body first,
		// followed by onResponse with the network body.
		GetRequest request = OkHttpUtils.get(URLDefind.MSG_LIST).tag(this)
				.params("pageNo",""+pageNo).params("pageSize","10")
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
		request.execute(new DialogCallback<String>(this,String.class,null) {
			@Override
			public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
				// Both spinners are stopped on every response, whichever gesture started the load.
				lv_data.stopLoadMore();
				lv_data.stopRefresh();
				if (s!=null) {
					try {
						JSONObject json = new JSONObject(s);
						if (json.getInt("statusCode") == 200) {
							// On page 1 the list is cleared first, so items already added from the
							// cache are not shown twice.
							if (pageNo == 1&&datas.size()>0) {
								datas.clear();
							}
							Gson gson = new Gson();
							TypeToken<List<Action>> token = new TypeToken<List<Action>>() {};
							List<Action> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
							// A non-empty page is appended. An empty first page swaps the list for
							// the no-data panel, while an empty later page only shows a "no more
							// data" toast.
							if (list != null && list.size() != 0) {
								datas.addAll(list);
								adapter.notifyDataSetChanged();
								lv_data.setVisibility(View.VISIBLE);
								ll_nodata.setVisibility(View.GONE);
							} else {
								if (pageNo == 1) {
									lv_data.setVisibility(View.GONE);
									ll_nodata.setVisibility(View.VISIBLE);
								} else {
									ToastShow("暂无更多数据");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
				if (s!=null) {
					try {
						JSONObject json = new JSONObject(s);
						if (json.getInt("statusCode") == 200) {
							// Cached data is used only for page 1 and is appended without
							// clearing; the page-1 network response clears it afterward.
							if (pageNo == 1) {
								Gson gson = new Gson();
								TypeToken<List<Action>> token = new TypeToken<List<Action>>() {};
								List<Action> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
								datas.addAll(list);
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
	
	private void initView() {
		lv_data = (XListView) findViewById(R.id.lv_data);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		tv_loan = (TextView) findViewById(R.id.tv_loan);
	}
	
	@Override
	public void onRefresh() {
		// Clearing and redrawing right away empties the list before the fresh first page arrives.
		pageNo = 1;
		datas.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The next page's items are appended to datas when its response arrives.
		pageNo ++;
		loadData();
	}
	Handler mHandler = new Handler();
}
