/*
 * Settings screen with two rows: one opens CallBackActivity, the other asks for confirmation and
 * then logs out. The touch listeners only swap each row's arrow icon between pressed and normal,
 * while the click listener does the navigation. ShowCanheDialog builds one confirm dialog for two
 * purposes, chosen by type: 0 for clearing the cache, anything else for logout. Logout clears the
 * customer in GloData and the stored "custormer" value, opens LoginActivity, calls HomeActivity's
 * exitLogin and finishes this screen.
 */
package com.obronix.xinyidaiyyb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.utils.SecondTitle;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_calback;
    LinearLayout ll_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        new SecondTitle(this).setTitle("设置", null);
        initView();
        initListener();
    }

    private void initListener() {
        // Touch feedback for the row: the arrow shows the pressed image on ACTION_DOWN and goes
        // back on ACTION_UP. Returning false lets the click listener still fire.
        ll_calback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ImageView iv_calback= (ImageView) view.findViewById(R.id.iv_calback);
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv_calback.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_calback.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        ll_calback.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
        ll_exit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The view passed in is ll_exit itself, so this lookup finds the icon inside that
                // row.
                ImageView iv_calback= (ImageView) view.findViewById(R.id.iv_exit);
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv_calback.setImageResource(R.drawable.go_select);
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_calback.setImageResource(R.drawable.go);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        ll_calback= (LinearLayout) findViewById(R.id.ll_calback);
        ll_exit= (LinearLayout) findViewById(R.id.ll_exit);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_calback: {
                Intent callback = new Intent(this, CallBackActivity.class);
                startActivity(callback);
                break;
            }

            case R.id.ll_exit://退出登录
                // Any type other than 0 selects logout, so passing 1 here makes the dialog show
                // the logout text and run the logout branch.
                ShowCanheDialog(1);
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_hezuo, null);
        TextView tv_sure = (TextView) v.findViewById(R.id.tv_sure);

        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager wm = this.getWindowManager();
        // The dialog width is derived from the current display width. For example, on a 1080 px
        // wide screen the content is 648 px wide, and its height wraps the layout.
        int mHeight = wm.getDefaultDisplay().getHeight();
        int mWeight = wm.getDefaultDisplay().getWidth();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v, new ViewGroup.LayoutParams((int) (mWeight * 0.6),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.show();
    }


    //退出登录
    public void ShowCanheDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.RcDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        View view = getLayoutInflater().inflate(R.layout.layout_cache, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button sure = (Button) view.findViewById(R.id.sure);
        TextView tv_out= (TextView) view.findViewById(R.id.tv_out);
        TextView tv_data_out= (TextView) view.findViewById(R.id.tv_data_out);
        // The same layout and buttons serve both purposes; only the title and body text change
        // with type.
        if (type==0){//清理缓存
            tv_out.setText("清理缓存");
            tv_data_out.setText("根据缓存文件的大小，清理时间从几秒到几分钟不等，请耐心等待");

        }else{//退出登录
            tv_out.setText("退出登录");
            tv_data_out.setText("退出当前账号不会删除任何数据，\n下次登录依然可以使用本账号。");
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 0 the confirm button does nothing except close the dialog.
                if (type==0) {
                } else {
                    //注销客户信息
                    GloData.setCustomerDTO(null);
                    // Writes an empty string under the same file and key that RegisterActivity
                    // fills after sign-up, replacing the saved customer JSON.
                    SharedPreferencesUtil.putString(SettingActivity.this, "custormer", "custormer", "");
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Starts LoginActivity first, then calls exitLogin on the HomeActivity
                    // instance held in a static field, then finishes this screen.
                    HomeActivity.homeActivity.exitLogin();
                    finish();
                }
                // Runs for both types, after the logout steps in the else branch.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }


}
