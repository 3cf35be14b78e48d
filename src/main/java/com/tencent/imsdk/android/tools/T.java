/*
 * Small helpers: an empty-string test and manifest meta-data readers. Each reader asks
 * PackageManager for the application's or the activity's info with GET_META_DATA and returns the
 * default when the component has no meta-data or lacks the key; a missing package or component is
 * logged as a warning instead of thrown.
 */
package com.tencent.imsdk.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.imsdk.android.tools.log.IMLogger;

public class T {
	/**
	 * True for null as well as ""; a string of spaces counts as non-empty.
	 */
	public static boolean ckIsEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Reads values from the meta-data of the manifest, falling back to the given default when the
	 * key is absent.
	 */
	public static class Meta {
		public static boolean readFromApplication(Context ctx, String key, boolean defValue) {
			try {
				Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
				return meta == null ? defValue : meta.getBoolean(key, defValue);
			} catch (PackageManager.NameNotFoundException e) {
				IMLogger.w("no application info " + e.getMessage());
				return defValue;
			}
		}

		public static String readFromActivity(Activity activity, String key, String defValue) {
			try {
				Bundle meta = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
				return meta == null ? defValue : meta.getString(key, defValue);
			} catch (PackageManager.NameNotFoundException e) {
				IMLogger.w("no activity info " + e.getMessage());
				return defValue;
			}
		}
	}
}
