/*
 * Walks the quick-loan tab, whose category list opens a product screen titled with the category.
 * That screen loads ten products, appends the rest on load-more, and reports when nothing is left.
 * A refresh drops it back to the first page. Tapping a product first needs a login, then opens its
 * web page.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import com.obronix.xinyidaiyyb.activity.FastDetailActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.pull.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FastFragmentTest extends AppTestBase {

    @Test
    public void categoryOpensItsPagedProductsWithLoadMoreRefreshAndProductPage() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.tv_ks);
        ListView categories = (ListView) home.findViewById(R.id.lv_fast);
        await(() -> categories.getAdapter().getCount() == 3);
        assertEquals("大额低息", rowText(categories, 2, R.id.tv_name));
        shadowOf(categories).performItemClick(0);
        FastDetailActivity detail = open(FastDetailActivity.class, awaitStarted(home, FastDetailActivity.class));
        assertEquals("热门推荐", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        XListView list = (XListView) detail.findViewById(R.id.lv_data);
        await(() -> items(list) == 10);
        // List positions are shifted by one leading row, so the first product sits at 1 and, with
        // 13 items, the last at 13.
        assertEquals("闪电借", rowText(list, 1, R.id.tv_name));
        // 10 then 13: the category holds 13 products, so the second page brings only 3.
        loadMore(list);
        assertEquals(13, items(list));
        assertEquals("微粒金", rowText(list, 13, R.id.tv_name));
        // The next page is empty, so a toast reports no more data and the count stays 13.
        loadMore(list);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(13, items(list));
        pullToRefresh(list);
        // Refresh reloads page one only, replacing the 13 items with 10 instead of adding to them.
        assertEquals(10, items(list));

        // Position 2 is the second product because of the leading row.
        shadowOf(list).performItemClick(2);
        awaitStarted(detail, LoginActivity.class);
        login("13900000091");
        shadowOf(list).performItemClick(2);
        Intent page = awaitStarted(detail, WebViewActivity.class);
        assertEquals("速借宝", page.getStringExtra("name"));
        assertEquals("https://api.service.example/h5/loan/2", page.getStringExtra("url"));
    }
}
