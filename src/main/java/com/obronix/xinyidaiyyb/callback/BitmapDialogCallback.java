package com.obronix.xinyidaiyyb.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image answer (the captcha) decoded to a Bitmap, with a spinner dialog while it loads.
 */
public abstract class BitmapDialogCallback extends DialogCallback<Bitmap> {

    public BitmapDialogCallback(Activity activity) {
        super(activity, Bitmap.class, null);
    }

    @Override
    public Bitmap convert(byte[] body) {
        // Returns null rather than throwing when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
