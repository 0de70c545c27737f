/*
 * Checks the search tab, which shows tags in a horizontal RecyclerView above a product list. At
 * start the first tag is selected with 12 products; tapping the third tag selects it and lists 9.
 * When logged out, tapping a product asks for login; after login, it opens detail with the product
 * id, tag id and page name. A tag counts as selected when its image has no grey colour filter, and
 * this is checked only once the images have loaded. The second test holds the image loader back,
 * to show that a selection made early still shows once the pictures arrive late.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obronix.xinyidaiyyb.activity.DetailActivity;
import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.fragment.SearchFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTestBase {

    @Test
    public void firstTagIsSelectedAndTappingATagListsItsProductsWhichOpenDetail() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.tv_ss);
        View view = fragmentView(home, SearchFragment.class);
        RecyclerView tags = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        ListView products = (ListView) view.findViewById(R.id.lv_tuijian);
        // Waiting on both the count and the first name makes sure the list belongs to the first
        // tag and is not an older one.
        await(() -> products.getCount() == 12 && "闪电借".equals(rowText(products, 0, R.id.tv_name)));
        awaitSelected(tags, 0);
        assertEquals(4, tags.getChildCount());
        // getChildCount counts only the row views built, so this waits until all 12 are laid out.
        await(() -> products.getChildCount() == 12);

        assertTrue(tags.getChildAt(2).findViewById(R.id.rl_bg).performClick());
        await(() -> products.getCount() == 9 && "信用钱包".equals(rowText(products, 0, R.id.tv_name)));
        awaitSelected(tags, 2);

        // While logged out, tapping a product starts login instead of detail.
        shadowOf(products).performItemClick(1);
        awaitStarted(home, LoginActivity.class);
        login("13900000101");
        shadowOf(products).performItemClick(1);
        Intent detail = awaitStarted(home, DetailActivity.class);
        assertEquals(7, detail.getIntExtra("id", 0));
        // The detail intent carries the product id, the tapped tag's id as a string, and the name
        // of this page.
        assertEquals("3", detail.getStringExtra("fromTagId"));
        assertEquals("贷款搜索", detail.getStringExtra("fromPageName"));
    }

    /** A tag tapped while the tag pictures still load (the loader held back) shows selected once they arrive. */
    @Test
    public void tagTappedWhileThePicturesLoadShowsSelected() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        // Clearing the memory cache forces the pictures to reload, and pausing holds them back, so
        // the tap lands before any picture has arrived.
        MyApplication.imageLoader.clearMemoryCache();
        MyApplication.imageLoader.pause();
        RecyclerView tags;
        try {
            click(home, R.id.tv_ss);
            tags = (RecyclerView) fragmentView(home, SearchFragment.class).findViewById(R.id.id_recyclerview_horizontal);
            // A RecyclerView creates its children only on layout, so every poll lays it out again
            // until all four tags exist.
            await(() -> layout(tags).getChildCount() == 4);
            assertTrue(tags.getChildAt(2).findViewById(R.id.rl_bg).performClick());
            layout(tags);
        } finally {
            // MyApplication.imageLoader is static, so it is resumed even if the test fails;
            // otherwise it would stay paused for the tests that follow.
            MyApplication.imageLoader.resume();
        }
        awaitSelected(tags, 2);
    }

    /**
     * An exact width of 2000 gives room for all four tags to be built as children, and the height
     * is left unspecified.
     */
    private static RecyclerView layout(RecyclerView tags) {
        tags.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        tags.layout(0, 0, 2000, tags.getMeasuredHeight());
        return tags;
    }

    /** Once the tag images have loaded, the selected one shows without the grey filter, the others with it. */
    private static void awaitSelected(RecyclerView tags, int selected) throws Exception {
        await(() -> {
            layout(tags);
            for (int i = 0; i < tags.getChildCount(); i++) {
                ImageView tag = (ImageView) tags.getChildAt(i).findViewById(R.id.rl_bg);
                // A tag fails the check if its picture has not loaded yet, or if it has the filter
                // when it should not. With selected=2, tags 0, 1 and 3 need a filter and tag 2
                // must have none.
                if (tag.getDrawable() == null || (tag.getColorFilter() == null) != (i == selected)) return false;
            }
            // Returns false while there are no tags, so the wait cannot pass before the tags
            // exist.
            return tags.getChildCount() > 0;
        });
    }
}
