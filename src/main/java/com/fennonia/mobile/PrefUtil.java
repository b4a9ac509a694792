/*
 * Saves and reads strings in the app-private "pref" preferences file; apply() queues the write,
 * and a key never saved reads back as an empty string.
 */
package com.fennonia.mobile;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences.Editor pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        pref.putString(key, value);
        pref.apply();
    }

    public static String getPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }
}
