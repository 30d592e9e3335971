/*
 * Wraps one named private SharedPreferences file with typed getters and setters. Each getInstance
 * call builds a new wrapper around the file named by its argument, so wrappers made with the same
 * name see the same data. Every setter uses commit, which writes synchronously before returning.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixtalix.wjhealthy.commontools.App;

public class PreferenceUtils {
    private SharedPreferences mShared;

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance(String preferenceName) {
        PreferenceUtils preference = new PreferenceUtils();
        preference.mShared = App.getContext().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        return preference;
    }

    public String getPrefString(String key, final String defaultValue) {
        // Getters return the default when the key is missing. A key stored as a different type
        // makes the SharedPreferences getter throw ClassCastException.
        return mShared.getString(key, defaultValue);
    }

    public void setPrefString(final String key, final String value) {
        mShared.edit().putString(key, value).commit();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return mShared.getBoolean(key, defaultValue);
    }

    // 判断key是否存在
    public boolean hasKey(String key) {
        return mShared.contains(key);
    }

    public void setPrefBoolean(String key, boolean value) {
        mShared.edit().putBoolean(key, value).commit();
    }

    public void setPrefInt(String key, int value) {
        mShared.edit().putInt(key, value).commit();
    }

    public int getPrefInt(String key, int defaultValue) {
        return mShared.getInt(key, defaultValue);
    }

    public void setPrefFloat(String key, float value) {
        mShared.edit().putFloat(key, value).commit();
    }

    public float getPrefFloat(String key, float defaultValue) {
        return mShared.getFloat(key, defaultValue);
    }

    public void setSettingLong(String key, long value) {
        mShared.edit().putLong(key, value).commit();
    }

    public long getPrefLong(String key, long defaultValue) {
        return mShared.getLong(key, defaultValue);
    }

    // 清除存储的Preference
    public void clearPreference() {
        // clear removes every key in this one file, and the change is applied only when commit
        // runs.
        SharedPreferences.Editor editor = mShared.edit();
        editor.clear();
        editor.commit();

    }

}
