/*
 * Downloads an APK from the URL in the "url" intent extra and hands it to the package installer.
 * onCreate derives the file name, shows a progress dialog that back presses cannot close, and
 * starts a background thread that streams the file into a djd folder on external storage. The
 * thread shares progress and cancelUpdate with the UI and reports through handler messages, which
 * update the bar, launch the install or show a failure before closing the activity.
 */
package com.obronix.xinyidaiyyb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obronix.xinyidaiyyb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdateActivity extends Activity {
    /**
     * Message codes the download thread sends to handler.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context mContext;
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * Percent written so far; the download thread sets it and handler reads it on each DOWNLOAD
     * message.
     */
    private int progress = 0;
    private String fileName = null;
    /**
     * Set by the cancel button and checked by the download loop after each chunk.
     */
    private boolean cancelUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        String filePath = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(filePath)) {
            // Keeps what follows the last slash, so "a/b/x.apk" gives "x.apk"; a URL ending in a
            // slash gives an empty name and no dialog is shown.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName))
                showDownloadDialog(filePath);
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there and may touch the
     * dialog and progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // Rebuilds the same path downLoadApk wrote to, so both must use the same
                    // folder and fileName.
                    File apkFile = new File(Environment.getExternalStorageDirectory() + "/djd/" + fileName);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    startActivity(intent);
                    mDownloadDialog.dismiss();
                    finish();
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(mContext, "应用更新失败", Toast.LENGTH_SHORT).show();
                    mDownloadDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void showDownloadDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        // Dismisses and finishes at once; the thread stops after its current chunk and sends no
        // FINISH message.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
                finish();
            }
        });
        mDownloadDialog = builder.create();
        // Back presses and outside touches leave it open; only the button or a handler message
        // closes it.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        downLoadApk(url);
    }

    // Streams the APK into external storage and reports progress through the handler
    private void downLoadApk(final String urlStr) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String sdcard = Environment.getExternalStorageDirectory() + "/";
                    URL url = new URL(urlStr);
                    HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
                    int length = urlcon.getContentLength();
                    StringBuilder sb = new StringBuilder(sdcard).append("djd");
                    File file = new File(sb.toString());
                    // Creates the folder when it is absent; otherwise deletes any earlier file
                    // with this name, so the write starts from an empty file.
                    if (!file.exists()) {
                        file.mkdirs();
                    } else {
                        File f = new File(new StringBuilder(sdcard).append("djd/").append(fileName).toString());
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    File file1 = new File(sb.toString() + "/" + fileName);
                    InputStream is = urlcon.getInputStream();
                    file1.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file1);
                    byte[] buf = new byte[1024];
                    int count = 0;
                    // Reads 1 KB at a time; a read of 0 or less counts as end of stream and
                    // triggers the install.
                    do {
                        int numread = is.read(buf);
                        if (numread <= 0) {
                            handler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        count += numread;
                        // Percentage of the reported content length; for example, 512000 of
                        // 1024000 bytes gives 50.
                        progress = (int) (((float) count / length) * 100);
                        handler.sendEmptyMessage(DOWNLOAD);
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any exception while connecting, reading or writing ends with DOWNLOAD_FAIL,
                    // which shows the failure toast and closes the activity.
                    e.printStackTrace();
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            }
        }).start();
    }

}
