/*
 * Static wrappers around a single private SharedPreferences file named after the app's package, so
 * every caller reads and writes the same keys. Reads take a default that is returned when the key
 * is absent. Writes, removals and clearAll commit synchronously.
 */
package jp.co.obtator.vieshair.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * Each key's stored name equals its constant name.
     */
    public static final String KEY_APP_TEXT_ANIMATION_FIRST_TIME = "KEY_APP_TEXT_ANIMATION_FIRST_TIME";
    public static final String KEY_START_THE_FIRST_TIME = "KEY_START_THE_FIRST_TIME";
    public static final String KEY_LAST_CONNECTED_DEVICE = "KEY_LAST_CONNECTED_DEVICE";

    /**
     * Private so the class is used only through its static methods.
     */
    private PreferenceUtils() {
    }

    private static SharedPreferences getSharedPreferences(Context con) {
        return con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void clearAll(Context con) {
        // Removes every key in the file, including the three above, not just the ones this class
        // wrote.
        getSharedPreferences(con).edit().clear().commit();
    }

    public static boolean contains(Context con, String key) {
        return pref(con).contains(key);
    }

    public static String getString(Context con, String key, String defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return pref(con).getString(key, defValue);
    }

    public static boolean getBoolean(Context con, String key, boolean defValue) {
        return pref(con).getBoolean(key, defValue);
    }

    public static int getInt(Context con, String key, int defValue) {
        return pref(con).getInt(key, defValue);
    }

    public static long getLong(Context con, String key, long defValue) {
        return pref(con).getLong(key, defValue);
    }

    public static float getFloat(Context con, String key, float defValue) {
        return pref(con).getFloat(key, defValue);
    }

    // write prefs
    public static void writeString(Context con, String key, String value) {
        // commit() writes to disk before returning and blocks the calling thread. It returns
        // whether it succeeded, which these methods do not pass on.
        pref(con).edit().putString(key, value).commit();
    }

    public static void writeBoolean(Context con, String key, boolean value) {
        pref(con).edit().putBoolean(key, value).commit();
    }

    public static void writeInt(Context con, String key, int value) {
        pref(con).edit().putInt(key, value).commit();
    }

    public static void writeLong(Context con, String key, long value) {
        pref(con).edit().putLong(key, value).commit();
    }

    public static void writeFloat(Context con, String key, float value) {
        pref(con).edit().putFloat(key, value).commit();
    }

    public static void remove(Context con, String key) {
        pref(con).edit().remove(key).commit();
    }

    private static SharedPreferences pref(Context con) {
        return getSharedPreferences(con);
    }
}
