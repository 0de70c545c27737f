/*
 * Binds the title bar views of an activity's layout that is already inflated; the constructor must
 * run after setContentView, since it looks up tv_title, iv_left and tv_right in the activity. The
 * left icon is shown and finishes the activity when tapped. tv_right is public, so callers can
 * attach their own click handler to it.
 */
package com.obronix.xinyidaiyyb.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;

/**
 * 二级页面标题栏：返回键关闭页面，右侧文字可选。
 */
public class SecondTitle {
    TextView tv_title;
    ImageView iv_left;
    public TextView tv_right;

    public SecondTitle(final Activity activity) {
        tv_title = (TextView) activity.findViewById(R.id.tv_title);
        iv_left = (ImageView) activity.findViewById(R.id.iv_left);
        tv_right = (TextView) activity.findViewById(R.id.tv_right);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * @param right 右侧文字，null 时隐藏
     */
    public void setTitle(String title, String right) {
        tv_title.setText(title);
        if (right == null) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setText(right);
            tv_right.setVisibility(View.VISIBLE);
        }
    }
}
