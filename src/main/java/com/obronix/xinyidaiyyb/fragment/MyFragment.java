/*
 * Shows the customer's name, mobile number and head image from the shared customer in GloData, and
 * opens one of four activities when a row or frame is tapped. The layout is inflated once and
 * reused. Each onCreateView stores the instance in the static myFragment, rebinds the views and
 * refills them. Tapping the head image opens a photo picker for one image. onActivityResult
 * uploads the returned path, and a 200 reply replaces the shared customer, shows the new image and
 * persists it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.activity.LookActivity;
import com.obronix.xinyidaiyyb.activity.MyMsgActivity;
import com.obronix.xinyidaiyyb.activity.SettingActivity;
import com.obronix.xinyidaiyyb.activity.UserInfoNewActivity;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */
public class MyFragment extends Fragment implements View.OnClickListener {


    LinearLayout ll_msg, ll_look, ll_set, ll_my_login;
    FrameLayout fl_my;
    View myView;
    TextView tv_name, tv_tel;
    ImageView iv_head, iv_unread;
    /**
     * Overwritten with the current instance in every onCreateView. Being public and static, it
     * lets setUnRead and loadData be called without holding the fragment.
     */
    public static MyFragment myFragment;
    /**
     * Falls back to R.drawable.head1 when the URI is empty or loading fails, caches in memory and
     * on disk, and fades images in over 1000 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.head1) // resource or drawable
            .showImageOnFail(R.drawable.head1) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
            .delayBeforeLoading(0)
            .resetViewBeforeLoading(true)
            .displayer(new FadeInBitmapDisplayer(1000))
            .build();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_my, container, false);
        } else { //已经加载过了，一定要注意这里
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);    //先从原父布局中移除，才能再次添加
            }
        }
        myFragment = MyFragment.this;
        initView(myView);
        initListener();
        // Runs on each creation, so a reused view shows the current shared customer.
        loadData();
        return myView;
    }

    public void loadData() {
        // Nothing is filled in when no customer is set, and a null head image leaves whatever
        // iv_head already shows.
        if (GloData.getCustomerDTO() != null) {
            tv_name.setText(GloData.getCustomerDTO().getName());
            tv_tel.setText(GloData.getCustomerDTO().getMobile());
            // The stored head image is shown as after a successful upload.
            if (GloData.getCustomerDTO().getHeadImg() != null) {
                MyApplication.imageLoader.displayImage(GloData.getCustomerDTO().getHeadImg(), iv_head);
            }
        }
    }

    private void initListener() {

        ll_msg.setOnClickListener(this);
        ll_look.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        fl_my.setOnClickListener(this);
        ll_my_login.setOnClickListener(this);
        iv_head.setOnClickListener(this);
    }

    private void initView(View myView) {

        ll_msg = (LinearLayout) myView.findViewById(R.id.ll_msg);
        ll_look = (LinearLayout) myView.findViewById(R.id.ll_look);
        ll_set = (LinearLayout) myView.findViewById(R.id.ll_set);
        fl_my = (FrameLayout) myView.findViewById(R.id.fl_my);
        ll_my_login = (LinearLayout) myView.findViewById(R.id.ll_my_login);
        tv_name = (TextView) myView.findViewById(R.id.tv_name);
        tv_tel = (TextView) myView.findViewById(R.id.tv_tel);
        iv_head = (ImageView) myView.findViewById(R.id.iv_head);
        iv_unread = (ImageView) myView.findViewById(R.id.iv_unread);
    }

    /**
     * 设置消息，是否有未读的
     */
    public void setUnRead(boolean isLook) {
        // true shows the unread marker; false uses GONE, so the marker also takes no space in the
        // layout.
        if (isLook) {
            iv_unread.setVisibility(View.VISIBLE);
        } else {
            iv_unread.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The frame and the login row fall through to the same activity.
            case R.id.fl_my:   //跳转到个人信息页面
            case R.id.ll_my_login:   //跳转到个人信息页面

                Intent user_intent = new Intent(getActivity(), UserInfoNewActivity.class);
                startActivity(user_intent);

                break;
            case R.id.iv_head://头像
                Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // A limit of 1 asks the picker for a single photo, and request code 0 is the one
                // onActivityResult matches.
                intent.putExtra("limit", 1);
                startActivityForResult(intent, 0);
                break;

            case R.id.ll_msg://我的消息
                Intent msg_intent = new Intent(getActivity(), MyMsgActivity.class);
                startActivity(msg_intent);
                break;

            case R.id.ll_look://我的浏览
                Intent look_intent = new Intent(getActivity(), LookActivity.class);
                startActivity(look_intent);
                break;

            case R.id.ll_set://设置
                Intent set_intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(set_intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // The picker returns a serializable list of paths under "photos", and only the
                    // first entry is uploaded, which matches the limit of 1.
                    String path = ((List<String>) data.getExtras().getSerializable("photos")).get(0);
                    upLoadHead(path);
                }
                break;
            default:
                break;
        }
        // The superclass is called for every request code once handling is done.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     */
    private void upLoadHead(String path) {
        File file = new File(path);
        // The picked file is sent as the headImg parameter to URLDefind.UPLOAD, with 上传中... as the
        // dialog text.
        OkHttpUtils.post(URLDefind.UPLOAD)
                .tag(this)
                .params("headImg", file)
                .execute(new DialogCallback<String>(getActivity(), String.class,"上传中...") {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            if (code == 200) {
                                Toast.makeText(getActivity(), "上传成功!", Toast.LENGTH_SHORT).show();
                                String data = jsonObject.getString("data");
                                Type type = new TypeToken<CustomerDTO>() {
                                }.getType();
                                CustomerDTO customerDTO = gson.fromJson(data, type);
                                GloData.setCustomerDTO(customerDTO);
                                // The image shown is the head image URL from the server's reply,
                                // not the local file path.
                                MyApplication.imageLoader.displayImage(customerDTO.getHeadImg(), iv_head);
                                // Persists under the same "custormer" entry that InfoFragment
                                // writes after saving.
                                SharedPreferencesUtil.putString(getActivity(), "custormer", "custormer", gson.toJson(customerDTO));
                            } else {
                                // Any other status shows the message field from the reply.
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty, so a cached reply is not acted on.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                    }
                });
    }
}
