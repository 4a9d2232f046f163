/*
 * Static helpers that read and write primitive values in the app's preferences. Most go to one
 * private named file, but readFloat and saveFloat use the default shared preferences, which is a
 * separate store. A float written by saveFloat is therefore not seen by getFloat, and the reverse.
 */
package com.dalratro.sizeitsdk.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("A", Context.MODE_PRIVATE);
    }


    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * The int default widens to float. If the key holds a value of another type, getFloat throws
     * ClassCastException.
     */
    public static float getFloat(Context context, String key, int defValue) {
        return getPrefs(context).getFloat(key, defValue);
    }
    public static float getFloat(Context context, String key, Float defValue) {
        return getPrefs(context).getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }




    /**
     * Each put method opens its own editor and calls commit, which writes to disk synchronously on
     * the calling thread; its success flag is ignored.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String key, Float value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Defaults to 0f when the key is absent from the default preferences.
     */
    public static float readFloat(Context context, String key) {
        return readFloat(context,key,0f);
    }

    public static float readFloat(Context context, String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key,defValue);

    }

    /**
     * Uses apply, which updates memory at once and writes to disk in the background, unlike the
     * commit used by the put methods.
     */
    public static void saveFloat(Context context, String key, float value) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
}
