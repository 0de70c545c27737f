/*
 * Checks the browsing-history screen in two cases. In the first, a logged-in user's two product
 * page visits, recorded by opening the web page screen, appear in one group under today's date
 * with the newest visit first, and tapping a row reopens its page with the stored url and flag. In
 * the second, a user with no history sees the empty panel, whose link starts the loan screen. The
 * helpers and the test server come from AppTestBase.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.LoanActivity;
import com.obronix.xinyidaiyyb.activity.LookActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class LookActivityTest extends AppTestBase {

    /**
     * Opens the web page screen with the extras it reads. The id, flag, name and url are what the
     * history row later hands back; "fromPageName" is the same for every visit.
     */
    private static void visit(int id, String flag, String name, String url) {
        open(WebViewActivity.class, new Intent().putExtra("name", name).putExtra("url", url).putExtra("id", id)
                .putExtra("flag", flag).putExtra("fromPageName", "信用卡"));
    }

    /**
     * A ListView builds its row views only during layout, so getChildAt would return null without
     * this. The list is measured 480 pixels wide and at most 4000 high, laid out at that size, and
     * its first row is returned.
     */
    private static View layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    @Test
    public void listsVisitsByDateAndOpensThem() throws Exception {
        final String mobile = "13600000171";
        login(mobile);
        visit(2, "1", "速借宝", "https://api.service.example/h5/loan/2");
        visit(1, "2", "招商银行金卡", "https://api.service.example/h5/card/1");
        // History is opened only once the server holds both visits, so the list cannot load before
        // they are recorded.
        await(() -> server.visits(mobile).size() == 2);

        final LookActivity look = open(LookActivity.class, null);
        final ListView days = look.findViewById(R.id.lv_data);
        await(() -> days.getAdapter() != null);
        // Both visits happen on the same day, so they fold into a single date group.
        assertEquals(1, days.getAdapter().getCount());
        View day = layout(days);
        assertEquals(LocalDate.now().toString(), ((TextView) day.findViewById(R.id.tv_time)).getText().toString());
        ListView products = day.findViewById(R.id.lv_data);
        assertEquals(2, products.getAdapter().getCount());
        // Each day row holds its own nested list, which needs its own layout. Its first row is the
        // card, visited second, so the newest visit comes first.
        View newest = layout(products);
        assertEquals("招商银行金卡", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());

        // The row's action area reopens the page with the url and flag "2" of the second visit.
        newest.findViewById(R.id.ll_action).performClick();
        Intent page = awaitStarted(look, WebViewActivity.class);
        assertEquals("https://api.service.example/h5/card/1", page.getStringExtra("url"));
        assertEquals("2", page.getStringExtra("flag"));
    }

    @Test
    public void noHistoryShowsPanelLinkingToLoans() throws Exception {
        login("13600000172");
        LookActivity look = open(LookActivity.class, null);
        final View none = look.findViewById(R.id.ll_nodata);
        await(() -> none.getVisibility() == View.VISIBLE);
        click(look, R.id.tv_loan);
        awaitStarted(look, LoanActivity.class);
    }
}
