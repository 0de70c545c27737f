/*
 * Opens the product detail screen with the extras a home-page tap gives. It checks the fields
 * filled from the server and the visit the server records for a logged-in user. It also checks
 * where apply leads with a known product and with an unknown one and no login.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.DetailActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.WebViewActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DetailActivityTest extends AppTestBase {

    /** The extras HomeFragment puts when a hot loan is tapped. */
    private static Intent fromHome(int id) {
        return new Intent().putExtra("id", id).putExtra("flag", "1").putExtra("fromCategoryId", "1")
                .putExtra("fromPageName", "首页");
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductRecordsVisitAndApplyOpensItsPage() throws Exception {
        final String mobile = "13600000071";
        login(mobile);
        final DetailActivity detail = open(DetailActivity.class, fromHome(1));
        // Waits for both the name and the recorded visit, because both arrive asynchronously;
        // asserting earlier could see an empty visit list.
        await(() -> "闪电借".equals(text(detail, R.id.tv_name)) && !server.visits(mobile).isEmpty());
        assertEquals("申请人数:1137人", text(detail, R.id.tv_applyCount));
        assertEquals("参考月息:1.20%", text(detail, R.id.tv_monthRate));
        assertEquals("贷款范围:500-5000", text(detail, R.id.tv_amount));
        assertEquals("期限范围:7-30天", text(detail, R.id.tv_deadline));
        assertEquals("年满22周岁；有稳定收入", text(detail, R.id.tv_conditionDesc));
        // Opening the product once records exactly one visit entry for this mobile.
        assertEquals(Arrays.asList("1:1"), server.visits(mobile));

        click(detail, R.id.btn_subimt);
        Intent page = awaitStarted(detail, WebViewActivity.class);
        assertEquals("闪电借", page.getStringExtra("name"));
        assertEquals("https://api.service.example/h5/loan/1", page.getStringExtra("url"));
    }

    @Test
    public void unknownProductShowsServerMessageAndApplyAsksLogin() throws Exception {
        // This test never logs in, and id 9999 is unknown to the server, so the toast carries the
        // server's own message.
        DetailActivity detail = open(DetailActivity.class, fromHome(9999));
        awaitToast("产品不存在");
        click(detail, R.id.btn_subimt);
        // With no one logged in, apply leads to login rather than a product page.
        awaitStarted(detail, LoginActivity.class);
    }
}
