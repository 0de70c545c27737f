/*
 * Dialog on the dialog_custom layout with a message and two buttons. Each button hands itself and
 * the dialog to its listener, if one is set, and dismisses the dialog once the listener returns,
 * whatever it did. setModel only toggles the left button; the right one is always shown.
 */
package com.obronix.xinyidaiyyb.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.R;

/**
 * 提示对话框：model 1 只有右边一个按钮，2 左右两个按钮。点按钮后回调并关闭。
 */
public class CustomDialog extends Dialog {
    private TextView tv_message;
    private Button btn_left;
    private Button btn_right;
    /**
     * Null until set; a button without a listener just closes the dialog.
     */
    private DialogListener leftListener;
    private DialogListener rightListener;

    public CustomDialog(Context context) {
        super(context, R.style.RcDialog);
        setContentView(R.layout.dialog_custom);
        tv_message = (TextView) findViewById(R.id.dialog_custom_message);
        btn_left = (Button) findViewById(R.id.dialog_custom_left);
        btn_right = (Button) findViewById(R.id.dialog_custom_right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.doClickButton(btn_left, CustomDialog.this);
                }
                dismiss();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.doClickButton(btn_right, CustomDialog.this);
                }
                dismiss();
            }
        });
    }

    public void setModel(int model) {
        // Any model other than 1, e.g. 0 or 2, shows the left button.
        btn_left.setVisibility(model == 1 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * Label and listener are set together; a null listener leaves a plain close button.
     */
    public void setLeftBtnListener(String text, DialogListener listener) {
        btn_left.setText(text);
        leftListener = listener;
    }

    public void setRightBtnListener(String text, DialogListener listener) {
        btn_right.setText(text);
        rightListener = listener;
    }

    public interface DialogListener {
        void doClickButton(Button btn, CustomDialog dialog);
    }
}
