/*
 * Hosts the image-pick flow. On creation it starts the album request through ImageCropper. It then
 * routes each returned result by request code: a picked or captured image goes to cropping, and
 * the cropped file path goes to Unity. AndroidGallery's static callback is the shared state. A
 * cancel, back press or early destroy fires it with a failure, and the flow answers only while the
 * callback is non-null.
 */
package com.tencent.pandora.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * 用于代理启动Android的系统API
 */
public class UnityProxyActivity extends Activity {

	private static final String TAG = "Unity";

	@Override
	public void onCreate(Bundle savedInstanceState){  
		  super.onCreate(savedInstanceState);  

		  Log.d(TAG, "ProxyActivity: OnCreate:"+ ImageCropper.imagePath);

		  ImageCropper.requestAlbum(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		// Fires a cancel-style callback when the activity is destroyed before Unity was answered;
		// an answer clears the callback, so Unity is answered once.
		if(AndroidGallery.OpenGallery_Callback!=null){
			AndroidGallery.OpenGalleryFireCallback(false, true,"onDestroy");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancelAction();
		}
		
		// Default handling still runs, so back also closes the activity when no callback is
		// pending.
		return super.onKeyDown(keyCode, event);
	}	

	private  void cancelAction(){
		// Finishes only when a callback was pending; otherwise the activity stays open.
		if(AndroidGallery.OpenGallery_Callback!=null){
			AndroidGallery.OpenGalleryFireCallback(false, true,"onCancel");	
			finish();
		}
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		Log.d(TAG,"requestCode:"+requestCode+" resultCode:"+resultCode);		
		Log.d(TAG, "UnityProxyActivity: onActivityResult("+requestCode+", "+resultCode+", "+data);  

		switch(requestCode){
		// album picked
		case 1:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "相册，开始裁剪");
				Log.d(TAG, "相册 [ " + data + " ]");
				// An OK result with no data neither crops nor cancels, which leaves the activity
				// open.
				if (data == null) {
					Log.i(TAG, "相册 没有返回数据！！");
				} else {
					ImageCropper.requestCrop(this, data.getData(), AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
				}
			}else{
				cancelAction();
			}
			break;
		// camera captured
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Log.d(TAG, "相机, 开始裁剪:" +  ImageCropper.imagePath + ", output size:" + AndroidGallery.outputImageWidth + "," + AndroidGallery.outputImageHeight);
				// The crop source is built as a file URI from ImageCropper.imagePath rather than
				// from the returned intent.
				ImageCropper.requestCrop(this, Uri.parse("file:///" + ImageCropper.imagePath), AndroidGallery.outputImageWidth, AndroidGallery.outputImageHeight);
			}else{
				cancelAction();
			}
			break;
		// crop finished
		case 4:
			if(resultCode==RESULT_OK){
				Log.d(TAG, "相册裁剪成功");
				Log.d(TAG, "裁剪以后 [ " + data + " ], path:"+ ImageCropper.imagePath);
				// Success reports ImageCropper.imagePath, not anything from data. A null data
				// intent skips both the callback and finish.
				if (data != null) {
					if(AndroidGallery.OpenGallery_Callback!=null){
						AndroidGallery.OpenGalleryFireCallback(true, false, ImageCropper.imagePath);
					}
					finish();
				}
			}else{
				cancelAction();
			}
			break;
		default:
			break;
		}  
	}  
}
