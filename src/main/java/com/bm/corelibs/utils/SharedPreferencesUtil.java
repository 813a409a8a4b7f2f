/*
 * Wraps one named, private SharedPreferences file, fetched again from the application context on
 * each call, so the object can outlive the Activity that created it. Every write uses commit,
 * which writes synchronously and blocks the calling thread until the file is saved.
 */
package com.bm.corelibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以字符串保存的 SharedPreferences 封装；缺少的键读作 ""。
 */
public class SharedPreferencesUtil {

	private final Context context;
	private final String name;

	public SharedPreferencesUtil(Context context, String name) {
		this.context = context.getApplicationContext();
		this.name = name;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getStringByKey(String key) {
		return prefs().getString(key, "");
	}

	/** 删除一个键 */
	public void clearInfo(String key) {
		prefs().edit().remove(key).commit();
	}

	/** 清空全部 */
	public void clear() {
		prefs().edit().clear().commit();
	}
}
