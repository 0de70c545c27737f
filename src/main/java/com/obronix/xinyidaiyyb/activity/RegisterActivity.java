/*
 * Runs the sign-up screen: the user enters a phone number, an image captcha, an SMS code and a
 * password, and the server creates the account. On start, init downloads the captcha image into
 * iv_code; tapping that image downloads a new one. getCode posts the phone number and captcha to
 * request an SMS code, and on success starts the TimeCount countdown, which locks the code button.
 * register posts the phone, password and SMS code. On success it stores the returned CustomerDTO
 * in GloData and SharedPreferences, refreshes MyFragment if it exists, and closes both this screen
 * and LoginActivity.
 */
package com.obronix.xinyidaiyyb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.callback.BitmapDialogCallback;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *用户注册页面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are bound in initView. init and initListener use them right away, so initView
     * has to run first.
     */
    EditText et_mobile,et_pwd,et_code,et_img_code;
    TextView tv_code;
    Button btn_register;
    private TimeCount time;//验证码60秒倒数处理
    private ImageView iv_code;
    private ImageView iv_password;
    boolean isSeePass=false;//密码是否显示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        new SecondTitle(this).setTitle("注册",null);


        // 60000 ms in total with a 1000 ms tick, so the code button shows whole seconds remaining.
        // The timer starts only after getCode gets a success response.
        time = new TimeCount(60000, 1000);//倒数60秒

        // Order matters: views must be bound before init writes the captcha bitmap into iv_code
        // and before initListener attaches listeners to them.
        initView();
        init();
        initListener();
    }

    private void initListener() {
        //注册按钮
        btn_register.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        iv_password.setOnClickListener(this);
        iv_code.setOnClickListener(this);
    }

    private void initView() {
        et_mobile= (EditText) findViewById(R.id.et_mobile);
        et_pwd= (EditText) findViewById(R.id.et_pwd);
        et_code= (EditText) findViewById(R.id.et_code);
        tv_code= (TextView) findViewById(R.id.tv_code);
        btn_register= (Button) findViewById(R.id.btn_register);

        iv_code= (ImageView) findViewById(R.id.iv_code);
        et_img_code= (EditText) findViewById(R.id.et_img_code);
        iv_password= (ImageView) findViewById(R.id.iv_password);

        // Shows the password only while the eye icon is held down. ACTION_DOWN switches to plain
        // text and ACTION_UP masks it again; every other action leaves it unchanged.
        iv_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is saved first because swapping the transformation method
                // can move the selection; it is put back at the end.
                int index= et_pwd.getSelectionStart();
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN://显示
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    iv_password.setImageResource(R.drawable.look_pwd);
                    break;
                case MotionEvent.ACTION_UP://隐藏
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    iv_password.setImageResource(R.drawable.look);
                    break;
                default:
                    break;
            }
                et_pwd.setSelection(index);
                // Returning false does not consume the event, so the view's normal handling,
                // including the click listener set in initListener, still runs.
                return false;
            }
        });
    }

    //获取图片验证码
    private void init() {

        // Requests the captcha image through BitmapDialogCallback and tags the request with this
        // activity. It runs once at start, again when iv_code is tapped, and again after a
        // rejected SMS request.
        GetRequest get = OkHttpUtils.get(URLDefind.IMG_CODE)
                .tag(this);
        get.execute(new BitmapDialogCallback(this) {
            @Override
            public void onResponse(boolean isFromCache, Bitmap bitmap, Request request, @Nullable Response response) {
                iv_code.setImageBitmap(bitmap);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, Bitmap bitmap, Request request, @Nullable Response response) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_code://验证码
                // Checks run in order: empty phone, empty captcha, then format. substring(0,1) is
                // reached only after the empty case is ruled out. Example: "2139" fails because it
                // does not start with "1"; "1390000" fails because it has 7 digits, fewer than 11.
                if (et_mobile.getText().toString().length()==0){
                    ToastShow("请输入手机号码");
                }else if (et_img_code.getText().toString().length()==0){
                    ToastShow("请输入图形验证码");
                }else if (!et_mobile.getText().toString().substring(0,1).equals("1")||et_mobile.getText().toString().length()<11){
                    ToastShow("请输入正确的手机号!");
                } else{
                    getCode();
                }
                break;

            case R.id.iv_code://验证码
                init();
                break;

            case R.id.btn_register://注册
                // Only lengths are checked here: an 11-digit phone and a password of at least 6
                // characters. For example "12345" is refused, while "123456" passes.
                if (et_mobile.getText().toString().length()==0){
                    ToastShow("请输入手机号码");
                }else if (et_mobile.getText().toString().length()<11){
                    ToastShow("请输入正确的手机号");
                }else if (et_pwd.getText().toString().length()==0){
                    ToastShow("请输入密码");
                }else if (et_pwd.getText().toString().length()<6){
                    ToastShow("请输入长度6-18位的密码");
                }else if (et_code.getText().toString().length()==0){
                    ToastShow("请输入验证码");
                }else {
                    // All three inputs are trimmed before sending, so surrounding spaces never
                    // reach the server.
                    register(et_mobile.getText().toString().trim(),et_pwd.getText().toString().trim(),et_code.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }


    /**
     * 注册
     */
    private void register(String mobile, String password, String code) {
        // The form fields are "mobile", "password" and "code". Success is decided by statusCode in
        // the response JSON, not by the HTTP status.
        HttpParams httpParams = new HttpParams();
        httpParams.put("mobile", mobile);
        httpParams.put("password", password);
        httpParams.put("code", code);
        PostRequest post = OkHttpUtils.post(URLDefind.REGISTER)
                .tag(this)
                .params(httpParams);
        post.execute(new DialogCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // The "data" field is read as a string and parsed with Gson into a
                        // CustomerDTO. It becomes the in-memory current customer in GloData.
                        String strData = jsonObject.getString("data");
                        Type type = new TypeToken<CustomerDTO>() {
                        }.getType();
                        CustomerDTO dto = gson.fromJson(strData, type);
                        GloData.setCustomerDTO(dto);


                        // MyFragment is reached through a static reference and reloaded only if it
                        // exists, so an already-shown profile page picks up the new customer.
                        if (MyFragment.myFragment!=null){
                            MyFragment.myFragment.loadData();
                        }
                        // The customer is stored again as JSON under file and key "custormer".
                        // SettingActivity clears the same key on logout, so the spelling has to
                        // match in both places.
                        SharedPreferencesUtil.putString(RegisterActivity.this, "custormer", "custormer", gson.toJson(dto));



                        ToastShow("恭喜您,注册成功");


                        // Closes the login screen as well as this one, so the user lands past
                        // login after signing up.
                        LoginActivity.loginActivity.finish();
                        finish();


                    } else {
                        ToastShow(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged. No toast appears, and the activity
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
            }
        });
    }

    //获取验证码
    private void getCode() {
        // The SMS request sends the raw, untrimmed phone number and captcha, unlike register.
        HttpParams httpParams = new HttpParams();

        httpParams.put("mobile", et_mobile.getText().toString());
        httpParams.put("imgcode", et_img_code.getText().toString());
        httpParams.put("type","1");
        PostRequest post_code = OkHttpUtils.post(URLDefind.SEND_CODE)
                .params(httpParams)
                .tag(this);
        post_code.execute(new DialogCallback<String>(this, String.class, null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        ToastShow("短信已发送,请注意查收");
                        et_code.requestFocus();//获取焦点
                        et_code.setSelection(0);//设置光标新位置
                        // The countdown starts only on success. Its onTick disables tv_code, so
                        // the code cannot be requested again until onFinish.
                        time.start();
                    } else {

                        ToastShow(jsonObject.getString("message"));
                       // When the server rejects the request, a new captcha image is loaded, so
                       // the user retries with a fresh image.
                       init();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                // A cached response delivered for this request shows a network-error toast instead
                // of being handled like a normal response.
                ToastShow("网络异常");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that no onTick or onFinish touches tv_code after the activity
        // is destroyed.
        time.cancel();
    }

    /**
     * 验证码60秒及显示
     */
    class TimeCount extends CountDownTimer {
        /**
         * Inner class, so it can reach tv_code directly. It is created once in onCreate and reused
         * across starts.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_code.setText("获取");
            tv_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_code.setClickable(false);
            // Integer division gives whole seconds. For example, 42700 ms left gives "42s".
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }
    }


}
