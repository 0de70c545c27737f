/*
 * Opens the loan screen from home and checks its list of three sections, each a titled two-column
 * grid of that section's products. Tapping a grid item asks for login, and after login it opens
 * the product's web page.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoanActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoanActivityTest extends AppTestBase {

    @Test
    public void showsSectionsAsTwoColumnGridsAndOpensAProduct() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.ll_loan);
        LoanActivity loan = open(LoanActivity.class, awaitStarted(home, LoanActivity.class));
        ListView list = (ListView) loan.findViewById(R.id.lv_data);
        await(() -> list.getAdapter().getCount() == 3);
        String[] names = {"热门推荐", "小额急用", "大额低息"};
        // 13, 5 and 6 products: the same 24 the credit screen splits the same way under its three
        // titles.
        int[] counts = {13, 5, 6};
        for (int i = 0; i < 3; i++) {
            RecyclerView grid = grid(list, i);
            assertEquals(names[i], ((TextView) ((View) grid.getParent()).findViewById(R.id.tv_name)).getText().toString());
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(counts[i], grid.getAdapter().getItemCount());
        }
        RecyclerView grid = grid(list, 1);
        assertEquals("应急宝", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name_left)).getText().toString());
        // Equal tops and increasing left edges show the first two items side by side in one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(0).getLeft() < grid.getChildAt(1).getLeft());

        // Child 1 is the second product of the second section; before login its tap opens the
        // login screen.
        assertTrue(grid.getChildAt(1).findViewById(R.id.ll_all).performClick());
        awaitStarted(loan, LoginActivity.class);
        login("13900000041");
        // Tapping the same view again after login now opens the product's web page.
        assertTrue(grid.getChildAt(1).findViewById(R.id.ll_all).performClick());
        Intent page = awaitStarted(loan, WebViewActivity.class);
        assertEquals("小额通", page.getStringExtra("name"));
        assertEquals("https://api.service.example/h5/loan/15", page.getStringExtra("url"));
    }

    /** The section row at position, laid out so that its grid has its item views. */
    private static RecyclerView grid(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // An exact 720-pixel width gives the two spans definite widths, and an unspecified height
        // lets the row grow to fit its grid. Without measure and layout, the detached row's
        // RecyclerView would have no children.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        return (RecyclerView) row.findViewById(R.id.lv_data);
    }
}
