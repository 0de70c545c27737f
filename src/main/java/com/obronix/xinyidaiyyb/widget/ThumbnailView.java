/*
 * ImageView with a gray multiply filter that can be switched on and off.
 */
package com.obronix.xinyidaiyyb.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可加灰色滤镜的图片（未选中的标签变暗）
 */
public class ThumbnailView extends ImageView {

    public ThumbnailView(Context context) {
        super(context);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter() {
        // MULTIPLY with gray scales every color channel down, darkening the image but keeping its
        // hues.
        setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    public void removeFilter() {
        clearColorFilter();
    }
}
