/*
 * Drives the 我的 tab of the home screen: it shows the customer's name and mobile, and each row
 * starts its own screen. Tapping the head image starts the photo picker with a limit of one photo.
 * The picked photo is then uploaded, its returned https URL is stored both on the server and in
 * GloData, and the image shows again after home is reopened. MyFragment.myFragment is read after
 * every open to reach the fragment currently shown.
 */
package com.obronix.xinyidaiyyb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LookActivity;
import com.obronix.xinyidaiyyb.activity.MyMsgActivity;
import com.obronix.xinyidaiyyb.activity.SettingActivity;
import com.obronix.xinyidaiyyb.activity.UserInfoNewActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.zzti.fengyongge.imagepicker.PhotoSelectorActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestBase {

    /** Logs in, opens the app and its 我的 tab; returns the home screen. */
    private static HomeActivity myTab(String mobile) throws Exception {
        login(mobile);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.tv_my);
        assertTrue(MyFragment.myFragment.getView().isShown());
        return home;
    }

    /**
     * performClick returns true only when the view has a click listener, so the assert also proves
     * the row is wired. Idling the main looper then runs the posted work before anything is
     * checked.
     */
    private static void tap(View my, int id) {
        assertTrue(my.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCustomerAndRowsOpenTheirScreens() throws Exception {
        HomeActivity home = myTab("13600000141");
        View my = MyFragment.myFragment.getView();
        // The name line is empty for this customer, while the mobile line shows the number used to
        // log in.
        assertEquals("", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13600000141", ((TextView) my.findViewById(R.id.tv_tel)).getText().toString());
        // Each pair is a row's view id and the activity that tapping it must start, checked one
        // after another on the same home screen.
        Object[][] rows = {{R.id.ll_msg, MyMsgActivity.class}, {R.id.ll_look, LookActivity.class},
                {R.id.ll_set, SettingActivity.class}, {R.id.fl_my, UserInfoNewActivity.class}};
        for (Object[] row : rows) {
            tap(my, (Integer) row[0]);
            awaitStarted(home, (Class<?>) row[1]);
        }
    }

    @Test
    public void headImageUploadsThePickedPhoto() throws Exception {
        final String mobile = "13600000151";
        HomeActivity home = myTab(mobile);
        tap(MyFragment.myFragment.getView(), R.id.iv_head);
        Intent pick = awaitStarted(home, PhotoSelectorActivity.class);
        assertEquals(1, pick.getIntExtra("limit", 0));

        // Writes a real 8x8 PNG so the upload has a decodable file. Its width of 8 is what the
        // final check looks for once the image is loaded back.
        File photo = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        // Hands the picker's result back to home as if the picker had returned the path list under
        // "photos".
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        awaitToast("上传成功!");
        assertEquals(1, server.uploads(mobile));
        String headImg = server.customerField(mobile, "headImg");
        // The value itself is the failure message, so a wrong URL shows up in the report.
        assertTrue(headImg, headImg.startsWith("https://"));
        assertEquals(headImg, GloData.getCustomerDTO().getHeadImg());

        // A new home screen rebuilds the tab. The test then waits until the head image holds a
        // bitmap with the uploaded photo's 8-pixel width.
        home = open(HomeActivity.class, null);
        click(home, R.id.tv_my);
        ImageView head = (ImageView) MyFragment.myFragment.getView().findViewById(R.id.iv_head);
        await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 8);
    }
}
