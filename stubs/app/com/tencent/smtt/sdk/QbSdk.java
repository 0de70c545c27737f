// Stand-in for the Tencent X5 browser engine SDK: the engine can't be had here; only the call the app makes.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /** The X5 engine is absent, so the system WebView serves. */
    public static boolean canLoadX5(Context context) {
        return false;
    }
}
