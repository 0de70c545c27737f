/*
 * Runs the "forgot password" first step: it collects a phone number, an image verification code
 * and an SMS code, then passes the number and SMS code on to ForgetPwdActivity. On start, and on
 * each tap of the image, the image code is downloaded on a background thread and shown. Tapping
 * the code button checks the number and image code and posts them to request an SMS. A 200 status
 * starts a 60-second countdown that locks that button. The "next" title action is enabled only
 * while the SMS code field has text, and it still re-checks both fields before moving on.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the most recently created instance, set in onCreate, so other code can reach this
	 * screen without being passed a reference.
	 */
	public static MobileActivity mobileActivity;
	private EditText et_mobile;
	private EditText et_code;
	private TextView tv_code;
	private ImageView iv_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		mobileActivity = this;
		SecondTitle title = new SecondTitle(this);
		title.setTitle("忘记密码", "下一步");
		// The timer is 60000 ms with 1000 ms ticks and is only started after a successful SMS
		// request in getCode; onTick shows whole seconds left, e.g. 42700 ms becomes "42s".
		time = new TimeCount(60000, 1000);
		// tv_right must be assigned before initListener runs, because that method attaches the
		// click listener to it and would fail on a null view.
		tv_right = title.tv_right;
		initView();
		initListener();
		// Loads the first image code so the user can read it before asking for an SMS.
		init();
	}
	private TimeCount time;
	private EditText et_img_code;
	private void initView() {
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		et_img_code = (EditText) findViewById(R.id.et_img_code);
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// "Next" is only enabled once a verification code has been typed
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					tv_right.setTextColor(getResources().getColor(R.color.home_text_select));
					tv_right.setEnabled(true);
				} else {
					tv_right.setTextColor(getResources().getColor(R.color.line_color));
					tv_right.setEnabled(false);
				}
			}
		});
	}
	TextView tv_right;
	private void initListener() {
		tv_right.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		iv_code.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_right:
				String m =et_mobile.getText().toString().trim();
				String c = et_code.getText().toString().trim();
				// The empty check has to come first, because substring(0,1) on an empty string
				// would throw. A number passes when it starts with "1" and is at least 11
				// characters long, so "13800000000" passes while "23800000000" or "138000" get the
				// wrong-number toast.
				if (m.isEmpty()) {
					ToastShow("请输入手机号码!");
				} else if (m.substring(0,1).equals("1") && m.length() >=11) {
					if (c.isEmpty()) {
						ToastShow("请输入验证码");
					} else {
						// The SMS code is not checked by the server here; it only travels on as
						// the "code" extra along with "mobile".
						Intent intent = new Intent(this, ForgetPwdActivity.class);
						intent.putExtra("mobile", m);
						intent.putExtra("code", c);
						startActivity(intent);
					}
				} else {
					ToastShow("请输入正确的手机号!");
				}
				break;
			// Uses the same phone-number rule as the next button, and also requires the image code
			// before any request is sent.
			case R.id.tv_code:
				String me =et_mobile.getText().toString().trim();
				String mc =et_img_code.getText().toString().trim();
				if (me.isEmpty()) {
					ToastShow("请输入手机号码!");
				} else if (me.substring(0,1).equals("1") && me.length() >=11) {
					if (mc.isEmpty()) {
						ToastShow("请输入图形验证码!");
					} else {
						getCode(me,mc);
					}
				} else {
					ToastShow("请输入正确的手机号!");
				}
				break;
			case R.id.iv_code:
				init();
				break;
		}
	}
	private void init() {
		// Network I/O runs off the main thread, and the bitmap is handed back with runOnUiThread
		// because views may only be changed on the UI thread. Any failure, such as a timeout or a
		// bad image, is only printed and leaves the previous image in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bts;
				try {
					bts = getImage(URLDefind.IMG_CODE);
					// Decodes with sampling toward a 500x500 bound, so a large image is shrunk
					// rather than loaded at full size.
					final Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bts, new BitmapSize(500, 500), null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv_code.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so the result holds the whole
	 * body, or an empty array for an empty body.
	 */
	private byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		while((len = inputStream.read(buffer)) != -1){
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}
	/**
	 * Plain GET with a 5-second read timeout. Once the stream is open, the finally block closes it
	 * and disconnects even if reading throws.
	 */
	public byte[] getImage(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5000);
		InputStream inputStream = conn.getInputStream();
		try {
			byte[] data = readInputStream(inputStream);
			return data;
		} finally {
			inputStream.close();
			conn.disconnect();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating views after the screen is destroyed.
		time.cancel();
	}
	/**
	 * While running, tv_code is unclickable and shows the seconds left; onFinish restores the "获取"
	 * label, its normal background and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_code.setText("获取");
			tv_code.setClickable(true);
			tv_code.setBackgroundResource(R.drawable.yzm);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_code.setClickable(false);
			tv_code.setText((millisUntilFinished / 1000) + "s");
		}
	}
	/**
	 * Sends the mobile number, type "3" and the image code to SEND_CODE without caching, so every
	 * tap makes a fresh request.
	 */
	private void getCode(String mobile,String imgcode) {
	HttpParams params = new HttpParams();
	params.put("mobile", mobile);
	params.put("type","3");
	params.put("imgcode",imgcode);
	PostRequest postRequest = OkHttpUtils.post(URLDefind.SEND_CODE).tag(this)
			.params(params).cacheMode(CacheMode.NO_CACHE);
	postRequest.execute(new DialogCallback<String>(this,String.class,null) {
		@Override
		public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
			try {
				JSONObject json = new JSONObject(s);
				// Only statusCode 200 starts the countdown and swaps the background. Any other
				// status shows the server's message and leaves the button usable. A body that is
				// not JSON only prints the exception.
				if (json.getInt("statusCode") == 200) {
					ToastShow("短信已发送,请注意查收");
					time.start();
					tv_code.setBackgroundResource(R.drawable.yzm2);
					// Moves the user straight to the SMS code field with the cursor at its start.
					et_code.requestFocus();
					et_code.setSelection(0);
				} else {
					ToastShow(json.getString("message"));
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
			// Leaves error display to DialogCallback's default handling.
			super.onError(isFromCache, call, response, e);
		}
	});
}
}
