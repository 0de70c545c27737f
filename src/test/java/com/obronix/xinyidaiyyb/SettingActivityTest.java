/*
 * Walks the settings screen the way a user reaches it. On the feedback screen, tags toggle a
 * prefix in the text, an empty submission is refused, and a submission is sent to the server and
 * closes the screen. Logout asks first: cancel keeps the customer, while confirm clears it, closes
 * settings, starts login and switches home to its search tab. The home field keeps the screen
 * opened by openSettings so the logout test can check its tabs.
 */
package com.obronix.xinyidaiyyb;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.CallBackActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.SettingActivity;
import com.obronix.xinyidaiyyb.bean.GloData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestBase {
    /**
     * Set by openSettings, and read after logout to check which tab is selected.
     */
    private HomeActivity home;

    /** Home, login, 我的 > 设置, as a user gets there. */
    private SettingActivity openSettings(String mobile) throws Exception {
        home = open(HomeActivity.class, null);
        login(mobile);
        click(home, R.id.tv_my);
        click(home, R.id.ll_set);
        // The settings screen is built from the intent that home started, so it gets the same
        // extras.
        return open(SettingActivity.class, awaitStarted(home, SettingActivity.class));
    }

    @Test
    public void feedbackTagsPrefillTextEmptyIsRefusedAndSubmitSends() throws Exception {
        SettingActivity setting = openSettings("13500000018");
        click(setting, R.id.ll_calback);
        CallBackActivity feedback = open(CallBackActivity.class, awaitStarted(setting, CallBackActivity.class));
        GridView tags = (GridView) feedback.findViewById(R.id.gv_tag);
        EditText text = (EditText) feedback.findViewById(R.id.et_data);

        // The text holds the selected tags in tag order, joined by "/" and ended by ":". Tapping
        // tags 0 and 1 gives both; tapping 0 again leaves only tag 1's text; tapping 1 again
        // leaves the text empty.
        tapTag(tags, 0);
        tapTag(tags, 1);
        assertEquals("审核进度/流程繁琐:", text.getText().toString());
        tapTag(tags, 0);
        assertEquals("流程繁琐:", text.getText().toString());
        // Selected tags show their name in screens_red, and unselected tags do not.
        int red = feedback.getResources().getColor(R.color.screens_red);
        assertTrue(tagColor(tags, 0) != red);
        assertEquals(red, tagColor(tags, 1));
        tapTag(tags, 1);
        assertEquals("", text.getText().toString());

        // The count is taken before the empty submit, so the assert below proves nothing was sent.
        int sent = server.feedback().size();
        click(feedback, R.id.btn_subimt);
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.feedback().size());

        tapTag(tags, 4);
        // Typed text goes after the tag prefix, so the server receives the prefix followed by the
        // typed text.
        text.append("闪退 13500000018");
        click(feedback, R.id.btn_subimt);
        awaitToast("意见反馈成功,我们会尽快处理的。");
        assertTrue(server.feedback().contains("app故障:闪退 13500000018"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsCustomerOpensLoginAndHomeShowsSearch() throws Exception {
        SettingActivity setting = openSettings("13500000019");
        click(setting, R.id.ll_exit);
        // The confirm dialog is the latest dialog. Cancel closes it and leaves the customer in
        // GloData.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.tv_out)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(GloData.getCustomerDTO());

        click(setting, R.id.ll_exit);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        // Selection of the search tab on home marks the point where logout has been applied on
        // home.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.tv_ss.isSelected();
            }
        });
        assertTrue(GloData.getCustomerDTO() == null);
        assertFalse(home.tv_my.isSelected());
        assertTrue(setting.isFinishing());
        awaitStarted(setting, LoginActivity.class);
    }

    /**
     * The item click is performed with no row view. The grid is then measured and laid out at
     * 1080x1000, so its rows are rebuilt and tagColor reads the new state.
     */
    private static void tapTag(GridView tags, int position) {
        tags.performItemClick(null, position, position);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 1000);
    }

    /**
     * Reads the current text colour of the name in a row; it depends on the layout done by tapTag.
     */
    private static int tagColor(GridView tags, int position) {
        return ((TextView) tags.getChildAt(position).findViewById(R.id.tv_name)).getCurrentTextColor();
    }
}
