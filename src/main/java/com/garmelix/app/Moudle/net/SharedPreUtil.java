/*
 * Typed access to one private preferences file. Each value is stored as a boolean or a string,
 * chosen by the runtime type of the value or default passed in.
 */
package com.garmelix.app.Moudle.net;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
    private static final String FILE_NAME = "garmelix";
    // 是否会员
    public static boolean MEMBER;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // 按默认值的类型取值
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        if (defaultObject instanceof Boolean) {
            // Only Boolean and String defaults work. Any other default type fails the String cast,
            // and reading a key stored as the other type throws ClassCastException.
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Anything that is not a Boolean is stored as its String.valueOf text. For example, 5
            // is stored as "5" and null as the text null.
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        editor.apply();
    }

    public static void removeParam(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
