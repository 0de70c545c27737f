/*
 * Drives the credit-card screen from the home page and checks its single pinned-section list. Card
 * rows come first, then category title rows that pin, each followed by its products. Tapping a row
 * first needs a login; once logged in, it opens that row's web page.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.widget.ListAdapter;

import com.obronix.xinyidaiyyb.activity.CreditActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;

import de.halfbit.pinnedsection.PinnedSectionListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreditActivityTest extends AppTestBase {

    @Test
    public void showsCardsThenPinnedCategoryTitlesWithProductsAndOpensThem() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.ll_xyk);
        CreditActivity credit = open(CreditActivity.class, awaitStarted(home, CreditActivity.class));
        PinnedSectionListView list = (PinnedSectionListView) credit.findViewById(R.id.lv_xyk);
        await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        PinnedSectionListView.PinnedSectionListAdapter pinned = (PinnedSectionListView.PinnedSectionListAdapter) adapter;
        // 32 rows: 5 cards, 3 titles and 24 products, which the titles split 13, 5 and 6 (rows
        // 6-18, 20-24 and 26-31).
        assertEquals(5 + 3 + 24, adapter.getCount());
        String[] names = {"招商银行金卡", "中信银行旅行卡", "热门推荐", "闪电借", "小额急用", "应急宝", "大额低息"};
        int[] rows = {0, 4, 5, 6, 19, 20, 25};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(names[i], rowText(list, rows[i], R.id.tv_name));
            // Only the title rows at 5, 19 and 25 may report a pinned view type.
            assertEquals(rows[i] == 5 || rows[i] == 19 || rows[i] == 25, pinned.isItemViewTypePinned(adapter.getItemViewType(rows[i])));
        }

        // No one is logged in yet, so the first card tap stops at login.
        tap(list, 0);
        awaitStarted(credit, LoginActivity.class);
        login("13900000051");
        tap(list, 1);
        Intent card = awaitStarted(credit, WebViewActivity.class);
        assertEquals("浦发银行白金卡", card.getStringExtra("name"));
        assertEquals("https://api.service.example/h5/card/2", card.getStringExtra("url"));
        // Row 20 is the first product under the second title.
        tap(list, 20);
        assertEquals("https://api.service.example/h5/loan/14", awaitStarted(credit, WebViewActivity.class).getStringExtra("url"));
    }

    /**
     * Builds a fresh row with no recycled view and clicks its clickable area; performClick returns
     * true only if a listener ran, so the assert also fails on a row that cannot be tapped.
     */
    private static void tap(PinnedSectionListView list, int position) {
        assertTrue(list.getAdapter().getView(position, null, list).findViewById(R.id.rl_all).performClick());
    }
}
