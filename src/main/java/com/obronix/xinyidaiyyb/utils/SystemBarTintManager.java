/*
 * Colors the status bar of the given activity, but only after setStatusBarTintEnabled(true).
 * setStatusBarTintColor does nothing while tinting is disabled or below API 21.
 */
package com.obronix.xinyidaiyyb.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（API 21 起用 Window.setStatusBarColor）。
 */
public class SystemBarTintManager {
    private Activity activity;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor has effect only while the window draws the system bar backgrounds,
            // so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
