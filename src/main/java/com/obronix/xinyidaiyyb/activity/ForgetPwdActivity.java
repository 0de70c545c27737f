/*
 * Final step of the password reset flow. It receives the mobile number and verification code as
 * extras, takes a new password, and posts all three to the reset endpoint. On status 200, the
 * returned customer becomes the logged-in user in GloData and is saved as JSON in shared
 * preferences. MyFragment reloads if an instance exists. Finally the mobile screen, the login
 * screen and this screen are all finished. The eye icon shows the password in plain text only
 * while it is held down.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_password;//密码
    private ImageView iv_password;//密码小眼睛

    private Button btn_save;//保存


    /**
     * Mobile number and verification code from the previous step, sent unchanged with the new
     * password.
     */
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        //创建标题栏
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("忘记密码",null);
        Intent intent = getIntent();
        // Both extras are read as Serializable and cast to String.
        mobile = (String) intent.getSerializableExtra("mobile");
        code = (String) intent.getSerializableExtra("code");


        initView();

        initListener();

    }

    private void initListener() {

        btn_save.setOnClickListener(this);


        iv_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The cursor position is saved before the transformation method is swapped and
                // restored afterwards, so the cursor stays where it was.
                int index = et_password.getSelectionStart();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        //按下时显示明文
                        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look_pwd);
                        break;
                    // Releasing the icon switches back to masked input and the closed-eye image.
                    case MotionEvent.ACTION_UP:
                        //再次设置为密文
                        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look);
                        break;
                }
                et_password.setSelection(index);
                return false;
            }
        });




    }

    private void initView() {
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password = (ImageView) findViewById(R.id.iv_password);
        btn_save = (Button) findViewById(R.id.btn_save);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                //保存
                String password = et_password.getText().toString().trim();
                // The trimmed password must be non-empty and at least 6 characters; for example,
                // "abc12" (5 characters) is rejected with the 6-18 message.
                if(password.isEmpty()){
                    ToastShow("请输入密码");
                    return;
                }if (password.length()<6){
                    ToastShow("请输入长度6-18位的密码");
                    return;
                }

                reset(password);
                break;
        }

    }

    /**
     * 重置密码
     */
    private void reset(String password) {
        HttpParams params = new HttpParams();
        params.put("mobile",mobile);
        params.put("code",code);
        params.put("password",password);

        OkHttpUtils.post(URLDefind.RESET)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new DialogCallback<String>(this,String.class,null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Any status other than 200 shows the server's "message" text and
                            // keeps the screen open.
                            if (jsonObject.getInt("statusCode")==200){
                                Gson gson = new Gson();

                                String data = jsonObject.getString("data");

                                TypeToken<CustomerDTO> typeToken = new TypeToken<CustomerDTO>() {};

                                CustomerDTO customerDTO = gson.fromJson(data,typeToken.getType());

                                // Storing the returned customer makes later
                                // GloData.getCustomerDTO() checks treat the user as logged in.
                                GloData.setCustomerDTO(customerDTO);
                                //更新我的数据
                                if (MyFragment.myFragment!=null){
                                    MyFragment.myFragment.loadData();
                                }

                                //把数据保存本地
                                String custormer = gson.toJson(customerDTO);
                                // The customer is saved as JSON under the name "custormer", so it
                                // can be read back from shared preferences later.
                                SharedPreferencesUtil.putString(ForgetPwdActivity.this,"custormer","custormer",custormer);


                                //结束页面
                                MobileActivity.mobileActivity.finish();
                                LoginActivity.loginActivity.finish();
                                finish();

                            }else {
                                ToastShow(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Errors are passed to DialogCallback's default handling; this override
                        // adds nothing else.
                        super.onError(isFromCache, call, response, e);

                    }
                });

    }
}
