/*
 * Stores and reads typed values in one private SharedPreferences file held in a static field.
 * getInstance must run before the static putData, getData and clearData, because only the
 * constructor sets that field. The first call's file name wins, and later calls return the same
 * instance whatever name they pass. putData and getData pick the typed accessor from the value's
 * runtime type, so a key must be read back with a default of the type it was stored with.
 */
package com.bi.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具，BIApplication 启动时以应用级 Context 初始化
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private static SharedPreferences preferences;

    private SharedPreferencesUtil(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        if (instance == null) {
            // Checked again inside the lock so two threads that pass the first check together
            // still create one instance.
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil(context, name);
                }
            }
        }
        return instance;
    }

    /**
     * 按值的类型保存，其他类型以字符串保存
     */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, is stored as its toString() text. A null value
            // stores a null string, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() writes to disk in the background, but the new value is visible to getData at
        // once.
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        }
        // Example: a default of 5.0 as a Double reaches this branch as "5.0" and the value comes
        // back as a String. Reading a key that was stored with another type throws
        // ClassCastException.
        return preferences.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void clearData() {
        preferences.edit().clear().apply();
    }
}
