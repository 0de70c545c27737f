/*
 * Runs VersionUpdateActivity against the stub server, once for a download that works and once for
 * a path the server does not have. On success, the APK must end up in the djd folder of external
 * storage, the progress bar must be full, the dialog must close and an install intent must start.
 * On failure, there must be a toast, the screen must close, and nothing may start.
 */
package com.obronix.xinyidaiyyb;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.activity.VersionUpdateActivity;
import com.obronix.xinyidaiyyb.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VersionUpdateActivityTest extends AppTestBase {

    @Test
    public void downloadsTheApkWithProgressIntoDjdAndAsksToInstallIt() throws Exception {
        // The stub server names its APK path after vername and serves 48 * 1024 bytes there, so
        // version 2.0 gives /apk/djd_2.0.apk and the file length checked below.
        server.setVersion(2, "2.0");
        try {
            String url = Utils.ImageUrlHandler(versionAnswer().getString("apppath"));
            VersionUpdateActivity update = open(VersionUpdateActivity.class, new Intent().putExtra("url", url));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("正在更新", shadowOf(dialog).getTitle().toString());
            // Every check below runs only after the activity has finished.
            await(update::isFinishing);
            Intent install = shadowOf(update).getNextStartedActivity();
            File apk = new File(Environment.getExternalStorageDirectory(), "djd/djd_2.0.apk");
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getAbsolutePath(), install.getData().getPath());
            assertEquals(48 * 1024, apk.length());
            assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
            assertFalse(dialog.isShowing());
        } finally {
            // Restored in finally, so that a failed assertion still leaves the server at version
            // 1.
            server.setVersion(1, "1.0");
        }
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        VersionUpdateActivity update = open(VersionUpdateActivity.class,
                new Intent().putExtra("url", Utils.ImageUrlHandler("/apk/missing.apk")));
        awaitToast("应用更新失败");
        await(update::isFinishing);
        assertNull(shadowOf(update).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static JSONObject versionAnswer() throws Exception {
        // Reads the version answer straight over java.net.URL; the \A delimiter makes Scanner
        // return the whole body as one token.
        try (InputStream in = new URL(URLDefind.APP_VERSION).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
