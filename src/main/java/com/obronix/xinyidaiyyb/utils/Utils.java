/*
 * Static helpers: the app's version code, turning server-relative image paths into full URLs on
 * URLDefind.HOST, and creating, naming and deleting picture files under external storage.
 */
package com.obronix.xinyidaiyyb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.obronix.xinyidaiyyb.Constant.URLDefind;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** 当前应用的版本号 */
    public static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0 instead of an exception.
            return 0;
        }
    }

    /** 服务器相对路径补全为完整地址，完整地址原样返回 */
    public static String ImageUrlHandler(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A slash is added only if missing, e.g. "img/a.png" and "/img/a.png" both become HOST +
        // "/img/a.png".
        return URLDefind.HOST + (url.startsWith("/") ? "" : "/") + url;
    }

    /** SD卡是否可用 */
    public static boolean isSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 在图片目录下创建文件，失败返回null */
    public static File creatFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + URLDefind.img_path);
        // A missing directory that mkdirs cannot create gives null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try {
            // createNewFile returns false for a file that already exists; that is not treated as
            // failure, and the existing file is returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /** 以时间命名的图片文件名 */
    public static String getPicName() {
        // Names differ for pictures taken at least one millisecond apart.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    public static void delFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
