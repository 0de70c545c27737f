/*
 * Tests the message list in three cases. With messages, opening the list clears the global unread
 * count and hides the badge on home; pages of 10 load on open and on each load-more;
 * pull-to-refresh goes back to the first page; and a row opens a web page named after its message.
 * A user without messages sees a panel linking to loans. Without a session, the list stays empty,
 * no panel shows and the screen stays open.
 */
package com.obronix.xinyidaiyyb;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoanActivity;
import com.obronix.xinyidaiyyb.activity.MyMsgActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.pull.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyMsgActivityTest extends AppTestBase {

    /**
     * The XListView wraps its adapter in a HeaderViewListAdapter, so the count is taken from the
     * wrapped adapter to get message rows without the extra header or footer views.
     */
    private static int rows(MyMsgActivity msg) {
        ListView list = msg.findViewById(R.id.lv_data);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void pagesRefreshesAndClearsTheUnreadMark() throws Exception {
        login("13800138000");
        // The count is set before home opens, and updataUnread makes the badge visible so that its
        // hiding can be checked later.
        GloData.setNum(3);
        HomeActivity home = open(HomeActivity.class, null);
        home.updataUnread();
        View unread = home.findViewById(R.id.tv_unread);
        assertEquals(View.VISIBLE, unread.getVisibility());

        final MyMsgActivity msg = open(MyMsgActivity.class, null);
        // This is checked right after open, before any rows arrive, so the count must be cleared
        // when the screen opens rather than when data loads.
        assertEquals(0, GloData.getNum());
        assertEquals(View.GONE, unread.getVisibility());
        await(() -> rows(msg) == 10);
        XListView list = msg.findViewById(R.id.lv_data);
        loadMore(list);
        assertEquals(20, rows(msg));
        pullToRefresh(list);
        // Refresh drops the second page, e.g. 20 rows become 10, and a further load-more brings
        // the count back to 20.
        assertEquals(10, rows(msg));
        loadMore(list);
        assertEquals(20, rows(msg));

        // The item click goes through the list itself, so its position counts in the full adapter.
        shadowOf((ListView) msg.findViewById(R.id.lv_data)).performItemClick(1);
        assertEquals("消息25：您的借款申请已提交", awaitStarted(msg, WebViewActivity.class).getStringExtra("name"));
    }

    @Test
    public void noMessagesShowsPanelLinkingToLoans() throws Exception {
        login("13600000161");
        MyMsgActivity msg = open(MyMsgActivity.class, null);
        final View none = msg.findViewById(R.id.ll_nodata);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, msg.findViewById(R.id.lv_data).getVisibility());
        click(msg, R.id.tv_loan);
        awaitStarted(msg, LoanActivity.class);
    }

    @Test
    public void withoutSessionTheListStaysEmpty() throws Exception {
        MyMsgActivity msg = open(MyMsgActivity.class, null);
        // Waits until the latest dialog is closed, which marks the request as done, before
        // checking that the list is empty and no panel shows.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(msg));
        assertEquals(View.GONE, msg.findViewById(R.id.ll_nodata).getVisibility());
        assertFalse(msg.isFinishing());
    }
}
