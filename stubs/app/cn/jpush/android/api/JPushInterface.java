// Stand-in for the JPush push service SDK: the service can't be had here; only the calls the app makes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }
}
