/*
 * Drives a login screen with two modes, password login and SMS-code login, switched by tapping two
 * tabs that swap visible panels and set the shared `type` field. Getting an SMS code first needs a
 * valid phone number and an image captcha. `init()` fetches the captcha picture, `getCode()` posts
 * the request, and a successful reply starts the `TimeCount` countdown that locks the resend
 * button. `login()` posts either a password or an SMS code, chosen by `type`. On success it stores
 * the returned customer globally and in preferences, refreshes the profile fragment if one exists,
 * and closes the screen.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.BitmapDialogCallback;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.GetRequest;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resend countdown for the SMS-code button, created in onCreate, started only after a
     * successful send, and cancelled in onDestroy.
     */
    private TimeCount time;
    private EditText et_login_mobile,et_login_code,et_mobile,et_code,et_img_code;
    private TextView tv_code;
    LinearLayout ll_login,ll_nopwd;
    TextView tv_login,tv_nopwd,forget_pwd;
    private Button btn_login;
    /**
     * Login mode: 0 means password login and 1 means SMS-code login. It starts at 1 to match the
     * SMS panel that initView shows first. onClick changes it, and login() reads it to choose the
     * parameter key.
     */
    int type = 1;
    private ImageView iv_code,iv_password;
    boolean isSeePass = false;
    private boolean isagin = false;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and used by
     * finsh().
     */
    public static LoginActivity loginActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity =  this;
        SecondTitle title = new SecondTitle(this);
        title.setTitle("短信验证码登录","注册");
        title.tv_right.setOnClickListener(this);
        // Counts 60 seconds in steps of one second, so the button is relabelled about once per
        // second.
        time = new TimeCount(60000, 1000);
        // Views must be looked up before init() sets the captcha bitmap on iv_code and before
        // initListener() attaches handlers to them.
        initView();
        init();
        initListener();

    }

    private void initListener() {
        tv_login.setOnClickListener(this);
        tv_nopwd.setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        iv_password.setOnClickListener(this);
        //睁眼闭眼SeePwd
        iv_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The caret position is saved before the transformation method is swapped, so it
                // can be put back at the same place afterwards.
                int index = et_login_code.getSelectionStart();
                // Pressing shows the password as plain text and releasing masks it again; any
                // other action only restores the caret.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        et_login_code.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look_pwd);
                        break;
                    case MotionEvent.ACTION_UP:
                        et_login_code.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        iv_password.setImageResource(R.drawable.look);
                        break;
                }
                et_login_code.setSelection(index);
                // Returning false leaves the event unconsumed. Because setOnClickListener made the
                // icon clickable, the view's own handling still accepts the press, so the matching
                // ACTION_UP arrives and re-masks the field.
                return false;
            }
        });
    }

    private void initView() {
        ll_login =(LinearLayout)findViewById(R.id.ll_login);
        ll_nopwd =(LinearLayout)findViewById(R.id.ll_nopwd);
        tv_login = (TextView)findViewById(R.id.tv_login);
        tv_nopwd =(TextView)findViewById(R.id.tv_nopwd);
        forget_pwd = (TextView)findViewById(R.id.forget_pwd);
        iv_password = (ImageView)findViewById(R.id.iv_password);
        et_login_mobile =(EditText) findViewById(R.id.et_login_mobile);
        et_login_code =(EditText) findViewById(R.id.et_login_code);
        et_mobile =(EditText) findViewById(R.id.et_mobile);
        et_code =(EditText) findViewById(R.id.et_code);
        tv_code =(TextView) findViewById(R.id.tv_code);
        iv_code =(ImageView) findViewById(R.id.iv_code_1);
        et_img_code =(EditText) findViewById(R.id.et_img_code_1);
        btn_login =(Button) findViewById(R.id.btn_login);
        // This initial state is the same as selecting the SMS tab, which keeps it consistent with
        // `type = 1`.
        tv_login.setSelected(false);
        tv_nopwd.setSelected(true);
        ll_login.setVisibility(View.GONE);
        ll_nopwd.setVisibility(View.VISIBLE);
        forget_pwd.setVisibility(View.GONE);

    }
    @Override
    public void onClick(View view) {
        String phone;
        String code;
        switch (view.getId()){
            case R.id.tv_nopwd:
                type = 1;
                tv_login.setSelected(false);
                tv_nopwd.setSelected(true);
                ll_login.setVisibility(View.GONE);
                ll_nopwd.setVisibility(View.VISIBLE);
                forget_pwd.setVisibility(View.GONE);
                break;
            case R.id.tv_login:
                type = 0;
                tv_login.setSelected(true);
                tv_nopwd.setSelected(false);
                ll_login.setVisibility(View.VISIBLE);
                ll_nopwd.setVisibility(View.GONE);
                forget_pwd.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_code_1://更换图形验证码
                // Tapping the captcha image fetches a new one.
                init();
                break;
            case R.id.tv_code://获取短信验证码
                phone = et_mobile.getText().toString().trim();
                code = et_img_code.getText().toString().trim();
                if(phone.isEmpty()){
                    ToastShow("请输入手机号");
                    break;
                }else if(!phone.substring(0,1).equals("1")||phone.length()<11){
                    ToastShow("请输入正确的手机号");
                    break;

                }
                if(code.isEmpty()){
                    ToastShow("请输入图形验证码");
                    break;
                }
                // Blocks repeat taps while the request is in flight; getCode's onResponse,
                // onCacheResponse and onError each turn it back on.
                tv_code.setClickable(false);//获取验证码按钮不可点击
                getCode(phone,code);

                break;
            case R.id.btn_login://点击登录
                if(type==0){
                    phone = et_login_mobile.getText().toString().trim();
                    String passWord = et_login_code.getText().toString().trim();
                    // Only emptiness and length are checked in password mode, so for example 10
                    // digits are rejected and any 11 or more characters pass.
                    if(phone.isEmpty()||phone.length()<11){
                        ToastShow("请输入正确的手机号!");
                        break;
                    }
                    if(passWord.isEmpty()){
                        ToastShow("请输入密码");
                        break;
                    }
                    // Passwords of 1 to 5 characters are rejected; a 6-character one goes on to
                    // login().
                    if(passWord.length()<6){
                        ToastShow("请输入长度6-18位的密码");
                        break;
                    }
                    login(phone,passWord);
                }else{
                    // SMS mode reads the other panel's fields and only checks that they are
                    // non-empty.
                    phone = et_mobile.getText().toString().trim();
                    code = et_code.getText().toString().trim();
                    if(phone.isEmpty()){
                        ToastShow("请输入手机号");
                        break;
                    }
                    if(code.isEmpty()){
                        ToastShow("请输入短信验证码");
                        break;
                    }
                    login(phone,code);
                }
                break;
            case R.id.forget_pwd:
                Intent pwd_intent = new Intent(this,MobileActivity.class);
                startActivity(pwd_intent);
                break;
            // tv_right is the right-hand title text set by SecondTitle in onCreate; it opens
            // registration.
            case R.id.tv_right:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
        }
    }

    //获取图形验证码
    private void init() {
        // Fetches the captcha image as a Bitmap with the request tagged with this activity; the
        // picture is set from onResponse only, and any cached result is ignored.
        GetRequest request = OkHttpUtils.get(URLDefind.IMG_CODE)
                .tag(this);
        request.execute(new BitmapDialogCallback(this) {
            @Override
            public void onResponse(boolean isFromCache, Bitmap bitmap, Request request, @Nullable Response response) {
                iv_code.setImageBitmap(bitmap);
            }

            @Override
            public void onCacheResponse(boolean isFromCache, Bitmap bitmap, Request request, @Nullable Response response) {

            }
        });
    }

    //获取短信验证码
    private void getCode(String mobile,String imgcode) {
        // The request carries the phone number, the typed captcha text and a fixed type value.
        HttpParams params = new HttpParams();
        params.put("mobile",mobile);
        params.put("type","2");
        params.put("imgcode",imgcode);

        PostRequest request = OkHttpUtils.post(URLDefind.SEND_CODE)
                .tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new DialogCallback<String>(this,String.class,null){

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // The button is re-enabled on any reply so the user can retry after a failure.
                // After a success the countdown's onTick keeps it disabled while it runs.
                tv_code.setClickable(true);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    if(statusCode == 200){
                        ToastShow("短信已发送,请注意查收");
                        // Starting the countdown relabels tv_code with the remaining seconds until
                        // onFinish restores it.
                        time.start();

                        tv_code.setBackgroundResource(R.drawable.yzm2);
                        et_code.requestFocus();
                        et_code.setSelection(0);//输入forcus验证码
                    }else{
                        // On a non-200 status, the server message is shown, both code fields are
                        // cleared and a new captcha image is requested, so the next attempt uses
                        // fresh input.
                        ToastShow(jsonObject.getString("message"));
                        et_code.setText("");
                        et_img_code.setText("");
                        init();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the button was already
                    // re-enabled above.
                    e.printStackTrace();
                }

            }
            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                tv_code.setClickable(true);
            }
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                tv_code.setClickable(true);
            }

        });
    }

    //登陆
    private void login(String mobile,String password) {
        HttpParams params = new HttpParams();
        // The same login URL is used for both modes; only the key differs ("password" or "code").
        if(type==0){
            params.put("mobile",mobile);
            params.put("password",password);
        }else{
            params.put("mobile",mobile);
            params.put("code",password);
        }
        PostRequest request = OkHttpUtils.post(URLDefind.LOGIN)
                .tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new DialogCallback<String>(this,String.class,null) {

            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if(statusCode == 200){
                        // The "data" member is read as a string and then deserialised by Gson into
                        // a CustomerDTO.
                        String data = jsonObject.getString("data");
                        TypeToken<CustomerDTO> typeToken = new TypeToken<CustomerDTO>() {};
                        CustomerDTO customerDTO = gson.fromJson(data,typeToken.getType());
                        // The customer is stored globally before the profile fragment reloads, so
                        // loadData can read the new login state.
                        GloData.setCustomerDTO(customerDTO);
                        if (MyFragment.myFragment!=null)
                            MyFragment.myFragment.loadData();
                        // The customer is saved as JSON in preferences, under the name and key
                        // "custormer".
                        SharedPreferencesUtil.putString(LoginActivity.this,"custormer","custormer",gson.toJson(customerDTO));
                        // Closes the login screen only on success; failures leave it open with the
                        // server message shown.
                        finish();
                    }else{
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
                // Errors only get the base callback's handling; the screen stays open for another
                // try.
                super.onError(isFromCache, call, response, e);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick/onFinish calls from touching tv_code after the activity
        // is gone.
        time.cancel();
    }

    /**
     * Countdown that locks and relabels tv_code for each tick and unlocks it when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {// 计时完毕
            // When the minute is up, the button gets the retry label, becomes clickable and gets
            // its original background back.
            tv_code.setText("重新获取");
            tv_code.setClickable(true);
            tv_code.setBackgroundResource(R.drawable.yzm);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_code.setClickable(false);
            // Integer division truncates, so 59999 ms shows "59s" and 999 ms shows "0s".
            tv_code.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Closes whichever instance was last stored in the static field, not necessarily this one.
     */
    public void finsh(){
        loginActivity.finish();
    }

}
