/*
 * Collects written feedback and sends it to the server. The grid shows the fixed tags from
 * TagData, and tapping one toggles its selection. The names of all selected tags, in grid order,
 * are joined with "/" and written into the text field followed by a colon. Submitting sends the
 * field's text as textContent with caching off. On status 200 it shows a thank-you toast and
 * closes the screen; otherwise it shows the server's message.
 */
package com.obronix.xinyidaiyyb.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.obronix.xinyidaiyyb.Constant.TagData;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.TagAdapter;
import com.obronix.xinyidaiyyb.bean.Tag;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class CallBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_data;
    private Button btn_subimt;
    MyGridView gv_tag;
    TagAdapter adapter;
    /**
     * Rebuilt from scratch on each tap that leaves at least one tag selected.
     */
    String tagNames="";
    /**
     * The currently selected tags, filled again on each tap from the adapter's list.
     */
    List<Tag> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_back);
        new SecondTitle(this).setTitle("意见反馈", null);
        initView();
        addAction();
        initListener();
    }

    private void addAction() {
        adapter = new TagAdapter(this);
        // A fresh list comes from TagData, so every time the screen opens, all tags start
        // unselected.
        adapter.setList(TagData.getTags());
        gv_tag.setAdapter(adapter);

    }

    private void initView() {
        gv_tag = (MyGridView) findViewById(R.id.gv_tag);
        et_data = (EditText) findViewById(R.id.et_data);
        btn_subimt = (Button) findViewById(R.id.btn_subimt);
    }

    private void initListener() {
        btn_subimt.setOnClickListener(this);
        gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Tag tag= (Tag) adapter.getItem(i);
                // Cleared before the scan so that tags selected earlier are not added twice.
                list.clear();
                if(tag.isSelect()){
                    tag.setSelect(false);
                }else{
                    tag.setSelect(true);
                }
                // The scan follows grid order, not tap order: tapping "流程繁琐" and then "审核进度" gives
                // "审核进度/流程繁琐".
                for(int z=0;z<adapter.getList().size();z++){
                    if(adapter.getList().get(z).isSelect()){
                        list.add(adapter.getList().get(z));
                    }
                }
                // prefill the input with the selected tag names
                if(list.size()>0){
                    for(int n=0;n<list.size();n++){
                        String name=list.get(n).getName();
                        // The first name replaces the old value of tagNames, so text from earlier
                        // taps does not carry over.
                        if(n==0){
                            tagNames=name;
                        }else{
                            tagNames=tagNames+"/"+name;
                        }
                    }
                    // Replaces the whole field, so any text the user had already typed is lost on
                    // each tap.
                    et_data.setText(tagNames+":");
                }else{
                    et_data.setText("");
                }
                // Redraws the grid so that the toggled selection state shows.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subimt:
                String copule = et_data.getText().toString();
                // Only a completely empty field is rejected. A field that holds only the tag
                // prefix, such as "其他:", is still sent.
                if (copule.isEmpty()) {
                    ToastShow("请输入反馈意见");
                    return;
                }
                copule(copule);

                break;
        }
    }
    private void copule(String copule) {
        HttpParams params = new HttpParams();
        params.put("textContent", copule);
        PostRequest request = OkHttpUtils.post(URLDefind.COUPLE_BACK)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        // The dialog callback is given this activity; the response is read as a raw JSON string.
        request.execute(new DialogCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    int statusCode = json.getInt("statusCode");
                    // Success closes the screen; any other status shows the server's "message" and
                    // keeps the screen open for another try.
                    if (statusCode == 200) {
                        ToastShow("意见反馈成功,我们会尽快处理的。");
                        finish();
                    } else {
                        ToastShow(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty because the request uses NO_CACHE.
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }
}
