/*
 * Contract for a positioned web view driven from outside: show a URL at a size and offset, pass
 * info and messages in, navigate back, hide or close it.
 */
package com.tencent.pandora.webview;

public interface IWebView {
	void initialize();
	void show();
	void showUrl(int width, int height, int x, int y, String url, String color, boolean waitFullyLoaded);
	void setListener(WebViewEventListener listener);
	void close();
	void goBack();

	void setInfo(String info);
	void hide();
	void writeMessage(String message);
	void uninitiated();
	boolean isShow();

	void setScreenDimension(int width, int height);

	boolean canGoBack();
}
