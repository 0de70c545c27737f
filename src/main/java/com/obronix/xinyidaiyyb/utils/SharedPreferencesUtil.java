/*
 * Stores one string in a private preferences file; apply writes to disk in the background and
 * returns without waiting.
 */
package com.obronix.xinyidaiyyb.utils;

import android.content.Context;

public class SharedPreferencesUtil {

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
