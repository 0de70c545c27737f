/*
 * Tests the two-sided ID photo screen. Saving is refused until both images are set. One image
 * comes from the album, through a chooser that wraps a pick intent; the other comes from the
 * camera, which writes to the file named in EXTRA_OUTPUT. Once both are set, saving uploads two
 * files and closes the screen. A stub media provider is registered under the MediaStore authority
 * and external storage is marked mounted, both before the screen opens; the photo popup's buttons
 * are tapped through the latest popup window.
 */
package com.obronix.xinyidaiyyb;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obronix.xinyidaiyyb.activity.UserInfoCertificateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoCertificateActivityTest extends AppTestBase {

    @Test
    public void bothPhotosFromAlbumAndCameraAreRequiredThenUploaded() throws Exception {
        String m = "13500000024";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under MediaStore.AUTHORITY, so calls to the media provider reach
        // this stub.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        login(m);
        UserInfoCertificateActivity screen = open(UserInfoCertificateActivity.class, null);
        ShadowActivity shadow = shadowOf(screen);

        click(screen, R.id.btn_save);
        assertEquals("请同时上传正、反两张照片", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.iv_cretificate1);
        // Cancel on the first image starts nothing, so the next activity started for a result is
        // the album one.
        choose(R.id.cancle_button);
        click(screen, R.id.iv_cretificate2);
        choose(R.id.open_album);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // The album request is a chooser whose EXTRA_INTENT holds the ACTION_PICK intent.
        Intent pick = album.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(screen.getCacheDir(), "back.png");
        writeImage(photo);
        // The result is delivered against the chooser intent with a file Uri to a 40x30 PNG, and
        // the image view is awaited until its bitmap is 40 wide.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView back = (ImageView) screen.findViewById(R.id.iv_cretificate2);
        await(() -> back.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth() == 40);

        ShadowToast.reset();
        click(screen, R.id.btn_save);
        assertEquals("请同时上传正、反两张照片", ShadowToast.getTextOfLatestToast());
        // While one side is still missing, nothing is uploaded.
        assertEquals(0, server.uploads(m));

        click(screen, R.id.iv_cretificate1);
        choose(R.id.open_photo);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes the image itself to the EXTRA_OUTPUT path and returns RESULT_OK with no
        // data, so the screen must take the photo from that file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        click(screen, R.id.btn_save);
        awaitToast("保存成功");
        // One upload is counted for each side.
        assertEquals(2, server.uploads(m));
        assertTrue(screen.isFinishing());
    }

    /** Taps a button of the photo popup. */
    private static void choose(int id) {
        // The latest popup comes from the application's shadow, and it must be showing before its
        // button is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(id).performClick());
    }

    /** The device's media provider, for the camera intent's file scan (targetSdk 23): keeps the file Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with a Bundle whose EXTRA_STREAM is a file Uri built from the path
         * argument; the other methods return null, 0 or true and store nothing.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void writeImage(File file) throws Exception {
        // ImageIO.write returns false if it finds no PNG writer, so the assert guards the file.
        // The image is a 40x30 RGB picture.
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file));
    }
}
