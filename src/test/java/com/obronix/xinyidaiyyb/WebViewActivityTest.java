/*
 * Checks three things: that WebViewActivity shows the name extra as its title, that it loads the
 * url extra, and that it asks the stub server to record a visit only when a flag extra is given.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.WebViewActivity;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;

import org.junit.Test;

import java.util.Arrays;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void loadsUrlUnderNameAndRecordsOnlyProductVisits() throws Exception {
        final String mobile = "13600000081";
        login(mobile);
        String url = "https://api.service.example/h5/loan/3";
        // as LoanListAdapter starts it (a product: flag given)
        Intent product = new Intent().putExtra("name", "信用钱包").putExtra("url", url).putExtra("id", 3)
                .putExtra("flag", "1").putExtra("fromCategoryId", "1").putExtra("fromPageName", "贷款推荐");
        WebViewActivity page = open(WebViewActivity.class, product);
        assertEquals("信用钱包", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_data)).getLastLoadedUrl());
        // The visit is stored by a request that runs in the background, so the test waits for it.
        // The stub server lists visits as flag:dataId, so 1:3 means flag 1 and id 3.
        await(() -> !server.visits(mobile).isEmpty());
        assertEquals(Arrays.asList("1:3"), server.visits(mobile));

        // as a banner starts it (HomeFragment): no flag, nothing recorded
        String banner = "https://api.service.example/h5/loan/1";
        page = open(WebViewActivity.class, new Intent().putExtra("name", "活动").putExtra("url", banner).putExtra("id", 1));
        assertEquals(banner, shadowOf((WebView) page.findViewById(R.id.wv_data)).getLastLoadedUrl());
        final Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits until OkHttp has no call running or queued, so that a visit request, had one been
        // sent, would already be stored. The stub server stores even a request without a flag,
        // taking it as 1, which would show here as 1:1. The list staying at one entry therefore
        // shows that no request was made.
        await(() -> http.runningCallsCount() + http.queuedCallsCount() == 0);
        assertEquals(Arrays.asList("1:3"), server.visits(mobile));
    }
}
