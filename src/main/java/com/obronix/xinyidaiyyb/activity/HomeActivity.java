/*
 * Runs the app's four-tab home screen. Four bottom TextViews switch between four fragments in one
 * container: each switch hides every fragment in one FragmentTransaction, then shows or adds the
 * chosen one. onCreate binds the views, starts a request that fills the province list in GloData,
 * sets up the tabs and initial fragments, and asks the server whether a newer app version exists.
 * The static homeActivity field lets other classes call updataUnread, exitLogin and the status-bar
 * helpers on the running screen. The back key needs two presses within 2000 ms before exitApp is
 * called.
 */
package com.obronix.xinyidaiyyb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.Province;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.fragment.FastFragment;
import com.obronix.xinyidaiyyb.fragment.HomeFragment;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.obronix.xinyidaiyyb.fragment.SearchFragment;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SystemBarTintManager;
import com.obronix.xinyidaiyyb.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public TextView tv_sy;
    public TextView tv_ks;
    public TextView tv_ss;
    public TextView tv_my;
    FrameLayout ly_content;

    HomeFragment homeFragment;
    FastFragment fastFragment;
    SearchFragment searchFragment;
    MyFragment myFragment;
    /**
     * Set in onCreate to the most recently created instance, so other classes can reach this
     * screen's public methods without being handed a reference.
     */
    public static HomeActivity homeActivity;
    /**
     * Badge that shows GloData.getNum(); updataUnread hides it when the count is zero.
     */
    TextView tv_unread;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * press always shows the toast.
     */
    private long exitTime = 0;

    /**
     * Provinces parsed by loadData are appended here, and the list is only handed to GloData once
     * a whole response has parsed.
     */
    private List<Province> list = new ArrayList<>();

    SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeActivity = this;
        tintManager = new SystemBarTintManager(this);

        // initView must run before initListener, because initListener sets listeners on the
        // TextViews that initView looks up; loadData and appVersion only start asynchronous
        // requests.
        initView();
        loadData();
        initListener();
        appVersion();

    }

    private void loadData() {

        // The request is tagged with this activity; no loading message is passed to
        // DialogCallback.
        OkHttpUtils.get(URLDefind.ADDRESS)
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            // Expects a JSON object whose "data" array holds one province object
                            // per element; each element is turned into a Province separately.
                            JSONObject ob = new JSONObject(s);
                            JSONArray array = ob.getJSONArray("data");
                            Gson gson = new Gson();

                            for (int i = 0; i < array.length(); i++) {
                                TypeToken<Province> tt = new TypeToken<Province>() {
                                };

                                // getString(i) gives the element's JSON text, which Gson then
                                // parses into a Province.
                                Province province = gson.fromJson(array.getString(i), tt.getType());
                                list.add(province);
                            }

                            // Reached only if every element parsed; a JSONException skips this, so
                            // GloData keeps its previous list.
                            GloData.setList(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Cached responses are ignored; only the network result fills the province
                    // list.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Errors are left entirely to DialogCallback's own handling.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * 检测版本更新
     */
    private void appVersion() {
        // Fetches the latest version info and offers an update dialog when the server's version
        // code is higher than the installed one.
        OkHttpUtils.get(URLDefind.APP_VERSION)
                .tag(HomeActivity.this)
                .execute(new DialogCallback<String>(HomeActivity.this, String.class,null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            Log.e("版本更新返回数据：",s);
                            JSONObject jsonObject = new JSONObject(s);
                            //获得当前应用的版本号
                            int appVersionCode = Utils.appVersionCode(HomeActivity.this);
                            // A missing "vercode" gives 0, so no installed version can be lower
                            // and no dialog appears; with installed 5 and server 6, the dialog
                            // path is taken.
                            int vercode = jsonObject.optInt("vercode");
                            if (appVersionCode<vercode){
                                String vername = jsonObject.optString("vername");
                                // The dialog needs both a non-empty version name and a non-empty
                                // download path; if either is empty, nothing is shown.
                                if (!TextUtils.isEmpty(vername)) {
                                    String verdesc = jsonObject.optString("verdesc");
                                    final String apppath = jsonObject.optString("apppath");
                                    if (!TextUtils.isEmpty(apppath)) {
                                        AlertDialog.Builder bui = new AlertDialog.Builder(HomeActivity.this);
                                        bui.setTitle("发现新版本 （v" + vername + "）");
                                        bui.setIcon(R.drawable.hicon);
                                        if(!TextUtils.isEmpty(verdesc)) {
                                            // Semicolons in the description become line breaks;
                                            // for example, "Fix A;Add B" is shown as two lines.
                                            verdesc = verdesc.replaceAll(";", "\r\n");
                                            bui.setMessage(verdesc);
                                        }
                                        // The positive-button slot only dismisses the dialog; the
                                        // negative-button slot below starts the update.
                                        bui.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        bui.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(HomeActivity.this,VersionUpdateActivity.class);
                                                // apppath goes through Utils.ImageUrlHandler before
                                                // it is passed to VersionUpdateActivity as the "url"
                                                // extra.
                                                intent.putExtra("url",Utils.ImageUrlHandler(apppath));
                                                startActivity(intent);
                                            }
                                        });
                                        AlertDialog bulid = bui.create();
                                        bulid.show();
                                    }
                                }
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
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    private void initListener() {

        tv_sy.setOnClickListener(this);
        tv_ks.setOnClickListener(this);
        tv_ss.setOnClickListener(this);
        tv_my.setOnClickListener(this);

        // One transaction both removes restored fragments and adds the new ones, so they change
        // together on commit.
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // 重建时系统恢复了上一次的四个页面, 换成下面新建的
        for (String tag : new String[]{"home", "fast", "search", "my"}) {
            // Looks up by the same four tags used in the add calls below, so a rebuilt activity
            // finds exactly the fragments it added before.
            android.app.Fragment restored = getFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                fragmentTransaction.remove(restored);
            }
        }
        // The home tab starts highlighted to match the home fragment, which is the only one shown
        // after commit.
        tv_sy.setSelected(true);
        homeFragment = new HomeFragment();
        fastFragment = new FastFragment();
        searchFragment = new SearchFragment();
        myFragment = new MyFragment();
        fragmentTransaction.add(R.id.fragment_container, fastFragment, "fast");
        fragmentTransaction.add(R.id.fragment_container, searchFragment, "search");
        fragmentTransaction.add(R.id.fragment_container, myFragment, "my");
        // Queues hides for all four fields, including homeFragment, which is added and shown next;
        // after commit, fast, search and my are present but hidden.
        hideAllFragment(fragmentTransaction);
        fragmentTransaction.add(R.id.fragment_container, homeFragment, "home");
        fragmentTransaction.show(homeFragment);
        fragmentTransaction.commit();
    }


    private void initView() {

        tv_sy = (TextView) findViewById(R.id.tv_sy);
        tv_ks = (TextView) findViewById(R.id.tv_ks);
        tv_ss = (TextView) findViewById(R.id.tv_ss);
        tv_my = (TextView) findViewById(R.id.tv_my);
        ly_content = (FrameLayout) findViewById(R.id.fragment_container);
        tv_unread = (TextView) findViewById(R.id.tv_unread);

    }

    // 更新信息数量
    public void updataUnread() {
        tv_unread.setText("" + GloData.getNum());
        if (GloData.getNum() == 0) {
            tv_unread.setVisibility(View.GONE);
            if (MyFragment.myFragment != null) {
                MyFragment.myFragment.setUnRead(false);
            }
        } else {
            tv_unread.setVisibility(View.VISIBLE);
            if (MyFragment.myFragment != null) {
                MyFragment.myFragment.setUnRead(true);
            }
        }
    }

    /**
     * Clears the selected state of all four tabs; each caller then selects the one tab it shows.
     */
    public void selected() {
        tv_ks.setSelected(false);
        tv_my.setSelected(false);
        tv_ss.setSelected(false);
        tv_sy.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // Hiding everything first means only the fragment shown or added below is visible after
        // commit.
        hideAllFragment(fragmentTransaction);

        switch (v.getId()) {
            case R.id.tv_sy:
                selected();
                tv_sy.setSelected(true);
                // A null field is only possible if onCreate's setup was skipped; a fragment added
                // here gets no tag.
                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                    fragmentTransaction.add(R.id.fragment_container, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                fragmentTransaction.commit();
                break;

            case R.id.tv_ks:
                selected();
                tv_ks.setSelected(true);
                if (null == fastFragment) {
                    fastFragment = new FastFragment();
                    fragmentTransaction.add(R.id.fragment_container, fastFragment);
                } else {
                    fragmentTransaction.show(fastFragment);
                }
                fragmentTransaction.commit();
                break;

            case R.id.tv_ss:
                selected();
                tv_ss.setSelected(true);
                if (null == searchFragment) {
                    searchFragment = new SearchFragment();
                    fragmentTransaction.add(R.id.fragment_container, searchFragment);
                } else {
                    fragmentTransaction.show(searchFragment);
                }
                fragmentTransaction.commit();
                break;

            case R.id.tv_my:
                // With no logged-in customer, LoginActivity opens and the transaction is never
                // committed, so the queued hides are dropped, the current page stays visible and
                // the tab highlight does not change.
                if (GloData.getCustomerDTO() == null) {// 未登录
                    Intent intent = new Intent(HomeActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    selected();
                    tv_my.setSelected(true);
                    if (null == myFragment) {
                        myFragment = new MyFragment();
                        fragmentTransaction.add(R.id.fragment_container, myFragment);
                    } else {
                        fragmentTransaction.show(myFragment);
                    }
                    fragmentTransaction.commit();
                }
                break;

        }

    }

    /**
     * Only queues hide operations on the caller's transaction and skips null fields; nothing
     * changes until the caller commits.
     */
    public void hideAllFragment(
            android.app.FragmentTransaction fragmentTransaction) {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (fastFragment != null) {
            fragmentTransaction.hide(fastFragment);
        }
        if (searchFragment != null) {
            fragmentTransaction.hide(searchFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
    }

    //设置Android状态栏的背景色
    public void initWindowView() {

        // On KitKat and above, tints the status bar grey, lets the window extend under the system
        // bars and removes padding from the layout's root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#636363"));
            //窗口布局占满整个屏幕
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            //允许窗口超出屏幕边界
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears just the fullscreen bit in the window flags and keeps every other flag.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            // Assumes the content frame already has the inflated layout as its first child.
            contentView.getChildAt(0).setPadding(0, 0, 0, 0);
        }

    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; if the id is not found, the result
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //设置状态栏占位
    public void initWindowRes() {
        // On KitKat and above, pushes the layout's root down by the status bar height and makes
        // the bar tint transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            contentView.setSystemUiVisibility(View.VISIBLE);
            //获取状态栏高度
            int statusHeight = HomeActivity.getStatusBarHeight(HomeActivity.this);
            contentView.getChildAt(0).setPadding(0, 0, 0, 0);
            // Overrides the zero padding set just above, leaving only a top padding equal to the
            // status bar height.
            contentView.getChildAt(0).setPadding(0, statusHeight, 0, 0);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.full_transparent));
        }
    }

    /**
     * Switches the screen to the search tab, the same way onClick does for that tab.
     */
    public void exitLogin() {
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        hideAllFragment(fragmentTransaction);
        selected();
        tv_ss.setSelected(true);
        if (null == searchFragment) {
            searchFragment = new SearchFragment();
            fragmentTransaction.add(R.id.fragment_container, searchFragment);
        } else {
            fragmentTransaction.show(searchFragment);
        }
        // commitAllowingStateLoss lets this commit run even after the activity's state has been
        // saved, where plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed here so that the system's default finish never runs on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // A press at t=10000 shows the toast and records the time; a press at 11500 (1500 ms
        // later) calls exitApp; a press at 12500 instead (2500 ms later) shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
