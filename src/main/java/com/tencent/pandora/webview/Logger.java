/*
 * Debug logging that reaches the Android log only while the static verbose flag is true.
 */
package com.tencent.pandora.webview;

import android.util.Log;

public class Logger {
	
	public static boolean verbose = false;
	
	public static void d(String tag, String message) {
		if (verbose) {
			Log.d(tag, message);
		}
	}
	
}
