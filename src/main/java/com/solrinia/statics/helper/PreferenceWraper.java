/*
 * Thin wrapper over one named SharedPreferences file, with typed get and put pairs and a remove.
 * Each call looks the file up again through BaseInfoManager's context, so every call needs that
 * context to be set. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a put already sees the new value.
 */
package com.solrinia.statics.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file. The context is taken from BaseInfoManager on each read or write,
 * since StaticsPreferences builds this before init.
 */
class PreferenceWraper {

    private final String mPrefFileName;

    /**
     * Private, so instances come only from getInstance, which builds a new one on each call. Two
     * wrappers with the same file name read and write the same stored values.
     */
    private PreferenceWraper(String prefFileName) {
        mPrefFileName = prefFileName;
    }

    public static PreferenceWraper getInstance(String prefFileName) {
        return new PreferenceWraper(prefFileName);
    }

    private SharedPreferences getPreferences() {
        return BaseInfoManager.getInstance().getContext().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
