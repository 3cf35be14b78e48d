/*
 * Keeps boolean flags in one private SharedPreferences file shared by every caller. Writes use
 * apply, so the disk write happens in the background while a read right afterwards already sees
 * the new value.
 */
package com.tencent.imsdk.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the IMSDK tools keep between runs, in the app's SharedPreferences.
 */
public class PreferencesUtils {
	private static final String PREFERENCES_NAME = "imsdk_preferences";

	private SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPreferences(ctx).getBoolean(key, defValue);
	}

	public void putBoolean(Context ctx, String key, boolean value) {
		getPreferences(ctx).edit().putBoolean(key, value).apply();
	}
}
