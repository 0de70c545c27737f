package com.obronix.xinyidaiyyb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的父类: 记录打开的页面, exitApp 时全部关闭
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Pages still alive, in creation order. It is static, so the whole process shares one list.
     * exitApp finishes each one.
     */
    private static List<BaseActivity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    public void ToastShow(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出程序, 关闭所有打开的页面
     */
    public void exitApp() {
        // a copy, since each finish ends in onDestroy, which removes from the list
        for (BaseActivity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }
}
