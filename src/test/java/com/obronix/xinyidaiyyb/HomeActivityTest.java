/*
 * Checks the home screen shell. The first tab is selected once start-up data loads, tab buttons
 * swap the visible list, the profile tab asks for a login, and back needs two presses to exit.
 * Recreating the activity keeps one set of tab fragments. A newer server version raises an update
 * dialog whose button starts the download screen.
 */
package com.obronix.xinyidaiyyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.VersionUpdateActivity;
import com.obronix.xinyidaiyyb.bean.GloData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeLoadsCitiesSwitchesTabsAndExitsOnSecondBack() throws Exception {
        final HomeActivity home = open(HomeActivity.class, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the global list loaded at start-up and for the home tab's list to be
                // visible.
                return GloData.getList() != null && home.findViewById(R.id.lv_hot).isShown();
            }
        });
        assertTrue(home.tv_sy.isSelected());
        // With the server at its default version, no update dialog may appear.
        assertTrue(updateDialog() == null);

        click(home, R.id.tv_ks);
        assertTrue(home.tv_ks.isSelected());
        assertFalse(home.tv_sy.isSelected());
        assertTrue(home.findViewById(R.id.lv_fast).isShown());
        assertFalse(home.findViewById(R.id.lv_hot).isShown());

        click(home, R.id.tv_my);
        awaitStarted(home, LoginActivity.class);

        // The first back only shows the press-again toast; a second press right after finishes the
        // activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void recreatedHomeHoldsOneSetOfTabs() {
        // setup then recreate runs a full destroy and rebuild; idling the main looper lets pending
        // fragment transactions run before counting.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Four fragments and four container children mean the restored tabs were not joined by a
        // second set added on recreate.
        assertEquals(4, controller.get().getFragmentManager().getFragments().size());
        assertEquals(4, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Raising the server version to 2 makes start-up offer an update; the finally block puts
        // back version 1 so later tests see no dialog.
        server.setVersion(2, "2.0");
        try {
            HomeActivity home = open(HomeActivity.class, null);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return updateDialog() != null;
                }
            });
            AlertDialog dialog = updateDialog();
            assertEquals("发现新版本 （v2.0）", shadowOf(dialog).getTitle().toString());
            // In this dialog the negative button is the one that starts the update.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            String url = awaitStarted(home, VersionUpdateActivity.class).getStringExtra("url");
            // The url must point at the test host and end in .apk.
            assertTrue(url, url.startsWith("https://api.service.example/") && url.endsWith(".apk"));
        } finally {
            server.setVersion(1, "1.0");
        }
    }

    /**
     * Scans every dialog shown so far for an AlertDialog whose title starts with the new-version
     * prefix, returning null when there is none.
     */
    private static AlertDialog updateDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle().toString().startsWith("发现新版本")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
