/*
 * Exercises the home tab's content: a three-page banner, a recommended loan list that the change
 * button pages through, and a hot card list. Each kind of tap goes to login first, then to a
 * detail screen or a web page. A second test starts home twice, the second time with the network
 * broken. It checks that cached lists still show and that loading dialogs close after a failure
 * toast.
 */
package com.obronix.xinyidaiyyb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obronix.xinyidaiyyb.activity.DetailActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.fragment.HomeFragment;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {
    /**
     * Prefix shared by every web page url this test expects.
     */
    private static final String H5 = "https://api.service.example/h5/";

    @Test
    public void showsBannersLoansAndCardsChangesPageAndOpensItems() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        View view = awaitLoaded(home);
        Banner banner = (Banner) view.findViewById(R.id.banner);
        ListView loans = (ListView) view.findViewById(R.id.lv_tuijian), cards = (ListView) view.findViewById(R.id.lv_hot);
        // Waits for three banner children, with the first image loaded, before any banner tap is
        // checked.
        await(() -> banner.getChildCount() == 3 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals("闪电借", rowText(loans, 0, R.id.tv_name));
        assertEquals("招商银行金卡", rowText(cards, 0, R.id.tv_name));

        assertTrue(view.findViewById(R.id.ll_change).performClick());
        // The first change shows a page led by a different loan with still 4 rows; the second
        // change shows yet another.
        await(() -> "工薪贷".equals(rowText(loans, 0, R.id.tv_name)) && loans.getCount() == 4);
        assertTrue(view.findViewById(R.id.ll_change).performClick());
        await(() -> "房主贷".equals(rowText(loans, 0, R.id.tv_name)));

        // Before login, loan, card and banner taps all stop at the login screen.
        shadowOf(loans).performItemClick(0);
        awaitStarted(home, LoginActivity.class);
        shadowOf(cards).performItemClick(0);
        awaitStarted(home, LoginActivity.class);
        banner.getChildAt(0).performClick();
        awaitStarted(home, LoginActivity.class);

        login("13900000001");
        shadowOf(loans).performItemClick(1);
        // Loan rows open the detail screen with the product id, 10 for the second row, not a web
        // page.
        assertEquals(10, awaitStarted(home, DetailActivity.class).getIntExtra("id", 0));
        shadowOf(cards).performItemClick(1);
        assertEquals(H5 + "card/2", awaitStarted(home, WebViewActivity.class).getStringExtra("url"));
        // Banner reports 1-based positions: the first page is the first banner, the last the last.
        banner.getChildAt(0).performClick();
        assertEquals(H5 + "loan/1", awaitStarted(home, WebViewActivity.class).getStringExtra("url"));
        banner.getChildAt(2).performClick();
        assertEquals(H5 + "loan/19", awaitStarted(home, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void secondStartShowsTheCachedListsAndAServerDownClosesTheDialogsWithAToast() throws Exception {
        awaitLoaded(open(HomeActivity.class, null));
        awaitNoProgressDialog();
        // Binding port 0 picks a free port; closing it right after leaves nothing listening there,
        // so every proxied https request is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // Evicting pooled connections keeps the client from reusing live connections to the
        // working proxy, which would bypass the dead port.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            View view = fragmentView(open(HomeActivity.class, null), HomeFragment.class);
            // The first start stored these lists, so they show even though this start's requests
            // fail.
            assertEquals("闪电借", rowText((ListView) view.findViewById(R.id.lv_tuijian), 0, R.id.tv_name));
            assertEquals("招商银行金卡", rowText((ListView) view.findViewById(R.id.lv_hot), 0, R.id.tv_name));
            awaitToast("网络连接失败，请稍后重试");
            awaitNoProgressDialog();
        } finally {
            // Points traffic back at the server so later tests reach it again.
            server.useAsProxy();
        }
    }

    /**
     * Shown dialogs include ones already dismissed, so only a ProgressDialog that is still showing
     * keeps this waiting.
     */
    private static void awaitNoProgressDialog() throws Exception {
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
            }
            return true;
        });
    }

    /**
     * Returns the HomeFragment view once both lists are filled: 4 recommended loans and 5 hot
     * cards.
     */
    private static View awaitLoaded(HomeActivity home) throws Exception {
        View view = fragmentView(home, HomeFragment.class);
        await(() -> ((ListView) view.findViewById(R.id.lv_tuijian)).getCount() == 4
                && ((ListView) view.findViewById(R.id.lv_hot)).getCount() == 5);
        return view;
    }
}
