/*
 * Callbacks for page load, page messages, low memory and back presses.
 */
package com.tencent.pandora.webview;

public interface WebViewEventListener {
	public void onWebViewLoaded();
	public void onWebViewMessage(String message);
	public void onLowMemory();
	public void onBackPress(boolean goBack);
}
