/*
 * Sizes a ListView to the sum of all its rows, so it needs no scrolling of its own inside a
 * scrolling parent.
 */
package com.obronix.xinyidaiyyb.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    /** 把ListView的高度设为全部行的高度（放在ScrollView中时用） */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view per row with no recycling; measure(0, 0) passes UNSPECIFIED for
            // both axes, so each row reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers, e.g. 5 rows of 100px with 2px dividers give 508px; Math.max
        // keeps an empty adapter at 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
