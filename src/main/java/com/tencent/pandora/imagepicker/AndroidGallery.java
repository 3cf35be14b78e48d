package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Unity's entry to the image picker. The picked and cropped image's path goes back to the Unity
 * object given to OpenGallery, once, as OnNativeMsgRecv("OpenGallery_YES=path"); a cancel as
 * "OpenGallery_CANCEL=reason", a failure as "OpenGallery_NO=reason".
 */
public class AndroidGallery {

	private static final String TAG = "Unity";

	/** The Unity object to answer; null once answered. */
	public static String OpenGallery_Callback;
	public static int outputImageWidth;
	public static int outputImageHeight;

	public static void OpenGallery(String callbackObject, int width, int height) {
		Log.d(TAG, "OpenGallery: " + callbackObject + " " + width + "x" + height);
		// A second call before the answer replaces the object and the size.
		OpenGallery_Callback = callbackObject;
		outputImageWidth = width;
		outputImageHeight = height;
		// currentActivity must already be set by Unity.
		Activity activity = UnityPlayer.currentActivity;
		activity.startActivity(new Intent(activity, UnityProxyActivity.class));
	}

	public static void OpenGalleryFireCallback(boolean success, boolean cancel, String pathOrReason) {
		// Cleared before sending, so the object given to OpenGallery hears this answer once.
		String callback = OpenGallery_Callback;
		OpenGallery_Callback = null;
		// success wins over cancel. Example: success with /x/crop.jpg sends
		// "OpenGallery_YES=/x/crop.jpg".
		String msg = (success ? "OpenGallery_YES=" : cancel ? "OpenGallery_CANCEL=" : "OpenGallery_NO=") + pathOrReason;
		Log.d(TAG, "OpenGalleryFireCallback: " + callback + " " + msg);
		UnityPlayer.UnitySendMessage(callback, "OnNativeMsgRecv", msg);
	}
}
