/*
 * Starts the two system activities of the image pick flow on the given activity, which gets their
 * results: the album pick under request code 1, then the crop under 4. requestCrop also chooses
 * the output file and keeps its path in the static imagePath, so it can be read once the crop
 * returns.
 */
package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Starts the system's album picker (request code 1) and its crop action (request code 4) for
 * UnityProxyActivity, which handles their results.
 */
public class ImageCropper {

	private static final String TAG = "Unity";

	/** The file the crop is written to. */
	public static String imagePath;

	public static void requestAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1);
	}

	public static void requestCrop(Activity activity, Uri uri, int width, int height) {
		// getExternalCacheDir is null when external storage is unavailable, so the internal cache
		// is used instead; the name is always crop.jpg, so each crop overwrites the last.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		imagePath = new File(dir, "crop.jpg").getAbsolutePath();
		Log.d(TAG, "requestCrop: " + uri + " -> " + imagePath);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// Aspect and output size are both the requested width and height, so 200 by 100 asks for a
		// 2:1 crop scaled to 200x100 pixels.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false the crop app writes the image to the EXTRA_OUTPUT file instead of
		// returning a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, 4);
	}
}
