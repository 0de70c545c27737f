/*
 * Shows a titled list of quick loan products fetched from the loan list endpoint and opens a
 * detail screen for the tapped one. Each onCreateView reuses the cached root view, binds views,
 * sets a new adapter, starts the GET request and attaches the click listener, in that order. Both
 * the cached and the network callback parse a JSON body with statusCode 200 and pass its data
 * array, decoded into FastBean objects, to the adapter. A tap reads the FastBean at that position
 * from the adapter and passes it in the Intent under "fast".
 */
package com.obronix.xinyidaiyyb.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.obronix.xinyidaiyyb.activity.FastDetailActivity;
import com.obronix.xinyidaiyyb.adapter.FastListAdapter;
import com.obronix.xinyidaiyyb.bean.FastBean;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FastFragment extends Fragment {
    View myView;
    TextView tv_title;
    ListView lv_fast;
    /**
     * Created anew in addAction on each onCreateView; loadData's callbacks and the click listener
     * use the current instance.
     */
    FastListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myView == null) {
            myView=inflater.inflate(R.layout.fragment_fast,container,false);
        } else {
            // Detaches the reused root from its old parent, since a view can have only one parent.
            ViewParent parent=myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // initView must run first so lv_fast exists before addAction sets its adapter, and the
        // adapter must exist before loadData's callbacks call setList.
        initView(myView);
        addAction();
        loadData();
        initListener();
        return myView;
    }

    private void initListener() {
        lv_fast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter's item; putExtra accepts the FastBean
                // only because it is Serializable or Parcelable.
                FastBean fastBean= (FastBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), FastDetailActivity.class);
                intent.putExtra("fast",fastBean);
                startActivity(intent);
            }
        });
    }

    private void addAction() {
        adapter = new FastListAdapter(getActivity());
        lv_fast.setAdapter(adapter);
    }

    private void loadData() {
        GetRequest getRequest = OkHttpUtils.get(URLDefind.LOAN_LIST).tag(this);
        // In this mode both onCacheResponse and onResponse can fire; they parse the same way, so a
        // later body replaces the list shown from an earlier one.
        getRequest.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
        getRequest.execute(new DialogCallback<String>(getActivity(), String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // A null body or a status other than 200 leaves the list unchanged; JSON errors
                // are only logged.
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int code = json.getInt("statusCode");
                        if (code == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<FastBean>> token = new TypeToken<List<FastBean>>() {
                            };
                            // The TypeToken keeps the List<FastBean> element type that erasure
                            // would otherwise hide from Gson.
                            List<FastBean> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
                            adapter.setList(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Same parsing as onResponse, so a cached body can fill the list before the
                // network reply arrives.
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int code = json.getInt("statusCode");
                        if (code == 200) {
                            Gson gson = new Gson();
                            TypeToken<List<FastBean>> token = new TypeToken<List<FastBean>>() {
                            };
                            List<FastBean> list = gson.fromJson(json.getJSONArray("data").toString(), token.getType());
                            adapter.setList(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView(View myView) {
        tv_title= (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText("快速贷款");
        lv_fast= (ListView) myView.findViewById(R.id.lv_fast);
    }
}
