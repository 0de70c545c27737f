/*
 * Lets a user pick or photograph two identity-certificate images, show them in two slots and
 * upload both in one POST request. Tapping a slot sets a flag naming that slot and opens a bottom
 * popup. The popup's photo or album button launches the camera or a gallery picker, and
 * onActivityResult writes the resulting file path into filePath1 or filePath2 and draws the image
 * in the matching ImageView. A long press on a filled slot offers to clear it. saveData sends only
 * when both paths are non-empty, and it finishes the activity when the server reports statusCode
 * 200.
 */
package com.obronix.xinyidaiyyb.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.MyApplication;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.BitmapUtil;
import com.obronix.xinyidaiyyb.utils.CustomDialog;
import com.obronix.xinyidaiyyb.utils.Utils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click is routed through onClick by view id: the back icon, both slots, the save button and
 * the three popup buttons.
 */
public class UserInfoCertificateActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_left, iv_1, iv_2;
    private Button btn_save;
    private WindowManager.LayoutParams layoutParams;
    private PopupWindow mPopView;
    /**
     * These are the slot flags. After any tap at most one of them is true, and onActivityResult
     * reads them to decide which path and which view to fill.
     */
    private boolean isv1 = false;
    private boolean isv2 = false;

    /**
     * An empty string means the slot has no image. saveData and the long-press handlers test for
     * emptiness, not for null.
     */
    private String filePath1 = ""; //相机或相册拍摄照片路径
    private String filePath2 = "";

    /**
     * These are distinct request codes, so onActivityResult can route each result to the album
     * branch or the camera branch.
     */
    private final static int REQUEST_OPEN_ALBUM_KITKAT = 10001;
    private final static int REQUEST_OPEN_PHOTO = 10002;
    /**
     * Any touch on the popup's inner layout dismisses the popup. Returning false leaves the event
     * unconsumed, so normal touch handling continues.
     */
    private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hidePopwindow();
            return false;
        }
    };
    /**
     * Only the back key's down event dismisses the popup. Returning false leaves the key
     * unconsumed for default handling as well.
     */
    private View.OnKeyListener hidePopListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_BACK)) {
                hidePopwindow();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_certificate);
        // The screen size is written into static fields on URLDefind, so any code that reads them
        // sees this device's pixel dimensions once this activity has been created.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        URLDefind.screenW = dm.widthPixels;
        URLDefind.screenH = dm.heightPixels;
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("实名认证");
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        iv_1 = (ImageView) findViewById(R.id.iv_cretificate1);
        iv_2 = (ImageView) findViewById(R.id.iv_cretificate2);
        iv_1.setOnClickListener(this);
        // The long press acts only when slot 1 holds a path. Confirming resets the path to empty,
        // restores the placeholder drawable and clears isv1. Returning false leaves the long press
        // unconsumed.
        iv_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!TextUtils.isEmpty(filePath1)) {
                    CustomDialog dialog = new CustomDialog(UserInfoCertificateActivity.this);
                    dialog.setModel(2);
                    dialog.setMessage("确认删除此图片");
                    dialog.setLeftBtnListener("取消", null);
                    dialog.setRightBtnListener("确认", new CustomDialog.DialogListener() {
                        @Override
                        public void doClickButton(Button btn, CustomDialog dialog) {
                            filePath1 = "";
                            iv_1.setImageResource(R.drawable.certificate_add1);
                            isv1 = false;
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });
        iv_2.setOnClickListener(this);
        // This is the same delete flow as slot 1, applied to filePath2, iv_2 and isv2 with the
        // second placeholder drawable.
        iv_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!TextUtils.isEmpty(filePath2)) {
                    CustomDialog dialog = new CustomDialog(UserInfoCertificateActivity.this);
                    dialog.setModel(2);
                    dialog.setMessage("确认删除此图片");
                    dialog.setLeftBtnListener("取消", null);
                    dialog.setRightBtnListener("确认", new CustomDialog.DialogListener() {
                        @Override
                        public void doClickButton(Button btn, CustomDialog dialog) {
                            filePath2 = "";
                            iv_2.setImageResource(R.drawable.certificate_add2);
                            isv2 = false;
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // The popup must exist before any slot tap, because addImg uses the mPopView and
        // layoutParams that initPop assigns.
        initPop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveData();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_cretificate1:
                // isv1 and isv2 record which slot the next picked or captured image fills;
                // each tap clears the other slot's flag, so only the tapped slot is filled.
                isv1 = true;
                isv2 = false;
                addImg();
                break;
            case R.id.iv_cretificate2:
                isv1 = false;
                isv2 = true;
                addImg();
                break;
            // The camera and the album are launched only when Utils.isSDCard() returns true.
            // Otherwise the popup just closes and the slot flags stay as the tap set them.
            case R.id.open_photo:
                hidePopwindow();
                if (Utils.isSDCard()) {
                    doTakePhoto();
                }
                break;
            case R.id.open_album:
                hidePopwindow();
                if (Utils.isSDCard()) {
                    showFileChooser(REQUEST_OPEN_ALBUM_KITKAT);
                }
                break;
            case R.id.cancle_button:
                hidePopwindow();
                break;
            default:
                break;
        }

    }

    private void saveData() {
        // Both photos are required. If either path is empty, only a toast is shown and no request
        // is made.
        if (TextUtils.isEmpty(filePath1) || TextUtils.isEmpty(filePath2)) {
            Toast.makeText(this, "请同时上传正、反两张照片", Toast.LENGTH_LONG).show();
        } else {
            // Each stored path is wrapped in a File under the key cerImg1 or cerImg2. Slot 1 is
            // sent as cerImg1 and slot 2 as cerImg2.
            HttpParams params = new HttpParams();
            params.put("cerImg1", new File(filePath1));
            params.put("cerImg2", new File(filePath2));
            PostRequest postRequest = OkHttpUtils.post(URLDefind.UPLOADCERT)
                    .tag(this)
                    .params(params)
                    .cacheMode(CacheMode.NO_CACHE);

            // DialogCallback receives the activity, String.class and a progress text, so the
            // response body arrives in onResponse as a String.
            postRequest.execute(new DialogCallback<String>(UserInfoCertificateActivity.this,
                    String.class, "上传中...") {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    // With statusCode 200 the activity shows a toast and closes. Any other code
                    // shows the server's message field. If the body is not JSON, or message is
                    // absent, the JSONException is printed and the activity stays open.
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("statusCode") == 200) {
                            Toast.makeText(UserInfoCertificateActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            UserInfoCertificateActivity.this.finish();
                        } else {
                            Toast.makeText(UserInfoCertificateActivity.this,
                                    jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // This is left empty, and the request above is built with CacheMode.NO_CACHE.
                @Override
                public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                }

                // Errors are passed straight to DialogCallback's own handling.
                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response,
                                    @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                }
            });
        }
    }

    /**
     * alpha is set to 1 both here and in hidePopwindow, so the window stays fully opaque while the
     * popup is shown at the bottom, anchored on v_certificate_bottom.
     */
    public void addImg() {
        layoutParams.alpha = 1;
        getWindow().setAttributes(layoutParams);
        mPopView.showAtLocation((View) findViewById(R.id.v_certificate_bottom),
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    // 创建弹出窗体
    private void initPop() {
        // layoutParams is the window's own attribute object. addImg and hidePopwindow reuse it
        // when they reapply alpha.
        layoutParams = UserInfoCertificateActivity.this.getWindow().getAttributes();
        View viewShare = LayoutInflater.from(this).inflate(R.layout.choice_take_photo, null);
        mPopView = new PopupWindow(viewShare, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
        mPopView.update();
        // The popup is made focusable, so its content view can receive key events, which is where
        // hidePopListener watches for the back key.
        mPopView.setOutsideTouchable(true);
        mPopView.setFocusable(true);

        viewShare.findViewById(R.id.open_album).setOnClickListener(this);
        viewShare.findViewById(R.id.open_photo).setOnClickListener(this);
        viewShare.findViewById(R.id.cancle_button).setOnClickListener(this);
        viewShare.findViewById(R.id.relativeLayout_pop).setOnKeyListener(hidePopListener);
        viewShare.findViewById(R.id.lineare_layout).setOnTouchListener(hideTouchListener);
    }

    /**
     * This does nothing unless the popup exists and is showing. It dismisses the popup and then
     * reapplies alpha 1.
     */
    private void hidePopwindow() {

        if (null != mPopView && mPopView.isShowing()) {
            mPopView.dismiss();
            layoutParams.alpha = 1;
            this.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * An ACTION_PICK intent on the external images content URI is wrapped in a chooser. If no
     * activity can handle it, the ActivityNotFoundException is caught and a toast is shown
     * instead.
     */
    private void showFileChooser(int file_code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "选择图片"), file_code);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_LONG).show();
        }
    }

    //拍照获取图片
    protected void doTakePhoto() {
        // An empty target file is created first and its Uri is passed as EXTRA_OUTPUT, so the
        // camera writes the image there. file_headIcon and headIcon_uri must stay set until
        // onActivityResult reads them. Any exception is printed, and no camera is started.
        try {
            file_headIcon = Utils.creatFile(Utils.getPicName());
            if (file_headIcon == null) {
                Toast.makeText(this, "创建图片文件目录失败", Toast.LENGTH_LONG).show();
                return;
            }
            headIcon_uri = Uri.fromFile(file_headIcon);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, headIcon_uri);
            startActivityForResult(intent, REQUEST_OPEN_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These fields are shared between doTakePhoto and onActivityResult. The camera branch reads
     * the file the camera wrote, and the album branch overwrites both fields with its own result.
     */
    private File file_headIcon = null;
    private Uri headIcon_uri = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_OPEN_ALBUM_KITKAT: {

                if (resultCode == RESULT_OK && null != data) {
                    try {

                        // getData() is checked for null before BitmapUtil resolves the picked
                        // content into a file path.
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri == null) {
                            Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String selectedImagePath = BitmapUtil.getBmpPathFromContent(this, data);
                        String photoFilePath;
                        // A path that contains this segment is used as it is. Any other path is
                        // decoded small, rotated by its EXIF angle when that angle is positive,
                        // and saved into a newly created file, whose path becomes the slot's path.
                        // For example, a gallery photo with angle 90 yields a rotated copy in the
                        // new file, and filePath points at that copy.
                        if (selectedImagePath.contains("/yjdk/img")) { //相机获取图片不用转换，直接保存uri
                            headIcon_uri = selectedImageUri;
                            photoFilePath = selectedImagePath;
                        } else {
                            file_headIcon = Utils.creatFile(Utils.getPicName());
                            if (file_headIcon == null) {
                                Toast.makeText(this, "创建图片文件目录失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                            photoFilePath = file_headIcon.getAbsolutePath();
                            int angl = BitmapUtil.getExifOrientation(selectedImagePath);
                            Bitmap bitMap = BitmapUtil.getSmallBitmap(selectedImagePath);
                            if (bitMap == null) {
                                Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (angl > 0) { // 照片不正的时候， 修正图片方向（代码最后会保存图片）
                                bitMap = BitmapUtil.rotatingBitmap(angl, bitMap);
                            }
                            headIcon_uri = BitmapUtil.saveBitmap(file_headIcon, bitMap);
                            if (headIcon_uri == null) {
                                Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // isv1 is checked first, so if both flags were set, slot 1 would be
                        // filled. The tap handlers never set both flags.
                        if (isv1) {
                            filePath1 = photoFilePath;
                            MyApplication.imageLoader.displayImage(headIcon_uri.toString(), iv_1);
                        }else if (isv2) {
                            filePath2 = photoFilePath;
                            MyApplication.imageLoader.displayImage(headIcon_uri.toString(), iv_2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both flags are cleared whether the album result succeeded, failed or threw,
                    // so a later result cannot land in a stale slot. A cancelled pick (not
                    // RESULT_OK) leaves the flags set until the next tap, which sets them anew.
                    isv1 = false;
                    isv2 = false;
                }
                break;
            }
            case REQUEST_OPEN_PHOTO: {

                // This branch needs RESULT_OK and both fields set. A cancelled capture, or fields
                // that are null, goes to the else branch, which deletes the prepared file.
                if (RESULT_OK == resultCode && file_headIcon != null && headIcon_uri != null) {
                    try {
                        // The capture is shrunk, rotated when its EXIF angle is positive, and
                        // written back over the same file. The slot path therefore names the file
                        // the camera was given, now holding the corrected image.
                        int angl = BitmapUtil.getExifOrientation(file_headIcon.getAbsolutePath());
                        Bitmap bitMap = BitmapUtil.getSmallBitmap(file_headIcon.getAbsolutePath());
                        if (bitMap == null) {
                            Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (angl > 0) { // 照片不正的时候， 修正图片方向（代码最后会保存图片）
                            bitMap = BitmapUtil.rotatingBitmap(angl, bitMap);
                        }
                        // 保存图片
                        BitmapUtil.saveBitmap(file_headIcon, bitMap);

                        if (isv1) {
                            filePath1 = file_headIcon.getAbsolutePath();
                            MyApplication.imageLoader.displayImage(headIcon_uri.toString(), iv_1);
                        }else if (isv2) {
                            filePath2 = file_headIcon.getAbsolutePath();
                            MyApplication.imageLoader.displayImage(headIcon_uri.toString(), iv_2);
                        }

                    } catch (Exception e) {
                        // On any exception the file is deleted after the stack trace is printed.
                        e.printStackTrace();
                        Utils.delFile(file_headIcon); // 删除异常的图片
                    }
                } else {
                    Utils.delFile(file_headIcon); // 删除异常的图片
                }
                // Unlike the album branch, this branch clears the flags whatever the result code,
                // including after a cancelled capture.
                isv1 = false;
                isv2 = false;
                break;
            }
            default:
                break;
        }

    }

}
