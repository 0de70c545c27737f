/*
 * Robolectric test of the activity list screen against the test server that AppTestBase starts. It
 * opens the screen from the home screen, pages through the results ten at a time until the server
 * has no more, and pulls to refresh back to the first page. It then checks that tapping a row
 * while logged out opens the login screen, and that after login the same tap opens the web page
 * for that row.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.widget.TextView;


import com.obronix.xinyidaiyyb.activity.ActionActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.pull.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ActionActivityTest extends AppTestBase {

    @Test
    public void pagesRefreshesLoadsMoreAndOpensAnActivity() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.ll_action);
        ActionActivity action = open(ActionActivity.class, awaitStarted(home, ActionActivity.class));
        XListView list = (XListView) action.findViewById(R.id.lv_data);
        // The first page holds 10 items; await keeps running the main looper until the answer
        // lands.
        await(() -> items(list) == 10);
        assertEquals("活动推荐", ((TextView) action.findViewById(R.id.tv_title)).getText().toString());
        loadMore(list);
        assertEquals(20, items(list));
        loadMore(list);
        // The third page is partial (25 items in all), so the next request adds nothing and only
        // shows a toast.
        assertEquals(25, items(list));
        loadMore(list);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(25, items(list));

        pullToRefresh(list);
        // A refresh replaces the list with the first page instead of adding to it.
        assertEquals(10, items(list));
        loadMore(list);
        assertEquals(20, items(list));

        // Position 1 is the first data row, because the header takes position 0.
        shadowOf(list).performItemClick(1);
        awaitStarted(action, LoginActivity.class);
        login("13900000061");
        shadowOf(list).performItemClick(1);
        Intent page = awaitStarted(action, WebViewActivity.class);
        // After the refresh the first row is item 25, the last of the 25.
        assertEquals("活动25：新用户首借免息", page.getStringExtra("name"));
        assertEquals("https://api.service.example/h5/activity/25", page.getStringExtra("url"));
    }
}
