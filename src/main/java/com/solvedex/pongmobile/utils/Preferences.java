/*
 * Each call opens the private preferences file named by name and reads or writes one key. Writes
 * use apply, so the value is visible in memory at once and reaches disk in the background.
 */
package com.solvedex.pongmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences read and written by file name.
 */
public class Preferences {

    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    private SharedPreferences file(String name) {
        // Android caches each named file, so repeated lookups with the same name return the same
        // instance.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String name, String key, int defValue) {
        // Reading a key stored with another type throws ClassCastException rather than returning
        // defValue.
        return file(name).getInt(key, defValue);
    }

    public String getString(String name, String key, String defValue) {
        return file(name).getString(key, defValue);
    }

    public boolean getBoolean(String name, String key, boolean defValue) {
        return file(name).getBoolean(key, defValue);
    }

    public void putInt(String name, String key, int value) {
        file(name).edit().putInt(key, value).apply();
    }

    public void putString(String name, String key, String value) {
        file(name).edit().putString(key, value).apply();
    }

    public void putBoolean(String name, String key, boolean value) {
        file(name).edit().putBoolean(key, value).apply();
    }
}
