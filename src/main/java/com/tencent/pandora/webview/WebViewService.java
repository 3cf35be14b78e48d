/*
 * Runs a web view inside a bound Android service and lets a client drive it through Messenger
 * messages. Each command from the client arrives at CommandHandler, which records the sender's
 * reply Messenger, reads the arguments from the message Bundle and calls the matching IWebView
 * method. That method forwards to the WebViewHelper built in onCreate. Page events raised by the
 * helper come back through webViewEventListener and are posted to the recorded client using the
 * negative codes that WebViewServiceConnector defines. Nothing can be sent back until at least one
 * command carrying replyTo has arrived.
 */
package com.tencent.pandora.webview;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class WebViewService extends Service implements IWebView {
	/**
	 * Positive command codes, received from the client. Replies use the connector's negative
	 * codes, so the two directions never share a value.
	 */
	static final int MSG_OPEN = 1;
	static final int MSG_CLOSE = 2;
	static final int MSG_WRITE_MESSAGE = 3;
	static final int MSG_SET_INFO = 4;
	static final int MSG_UNINITIATE = 5;
	static final int MSG_GO_BACK = 6;
	static final int MSG_IS_SHOW = 7;
	static final int MSG_SHOW = 8;
	static final int MSG_HIDE = 9;
	static final int MSG_SET_DIM = 10;
	
	/**
	 * The Handler is built without an explicit Looper, so it uses the looper of the thread that
	 * constructs the service and handles commands one at a time on that thread.
	 */
	final Messenger mMessenger = new Messenger(new CommandHandler());
	/**
	 * Stays null until the first command carrying replyTo arrives. Every path that replies checks
	 * it first, because sendMessage calls send on it directly.
	 */
	Messenger mClient = null;
	
	WebViewHelper webViewHelper;
	
	/**
	 * Keeps the last info string, including null, although only non-null values reach the helper.
	 */
	public String cachedInfo;
	
	private Message getMessage(int type, Bundle data) {
		Message msg = Message.obtain(null, type);
		if (data != null) {
			msg.setData(data);
		}
		return msg;
	}
	
	private void sendMessage(Message msg) {
		if (msg != null) {
			try {
				// A RemoteException, such as one raised when the client process has died, is only
				// logged and the message is lost.
				mClient.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onCreate() {
		super.onCreate();
		
		// Created before any client can bind, so the delegating methods below normally find a
		// helper.
		this.webViewHelper = new WebViewHelper(this, true);
		webViewHelper.setListener(webViewEventListener);
		
		Logger.d("Pandora WebView", "Service Setup...");
	}
	
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void initialize() {
	}

	@Override
	public void setListener(WebViewEventListener listener) {
	}

	@Override
	public void showUrl(int width, int height, int left, int top, String url,
			String color, boolean delayShow) {
		if (webViewHelper != null) {
			webViewHelper.showUrl(width, height, left, top, url, color, delayShow);
		}
	}

	@Override
	public void close() {
		if (webViewHelper != null) {
			webViewHelper.close();
		}
	}

	@Override
	public void goBack() {
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean isShow() {
		return webViewHelper != null ? webViewHelper.isShow() : false;
	}

	@Override
	public void setInfo(String info) {
		Logger.d("Pandora WebView", "Service Set Info " + info);
		this.cachedInfo = info;
		if (info != null && webViewHelper != null) {
			webViewHelper.setInfo(info);
		}
	}

	@Override
	public void writeMessage(String message) {
		if (message != null && webViewHelper != null) {
			webViewHelper.writeMessage(message);
		}
	}

	@Override
	public void uninitiated() {
		if (webViewHelper != null) {
			webViewHelper.uninitiated();
		}
	}
	
	/**
	 * Turns helper callbacks into messages for the client. Events raised before any client has
	 * sent a command are dropped, and a low-memory notice from the web view is only logged.
	 */
	WebViewEventListener webViewEventListener = new WebViewEventListener() {
		
		@Override
		public void onWebViewLoaded() {
			if (mClient != null) {
				sendMessage(getMessage(WebViewServiceConnector.MSG_LOAD_FINISH, null));
			}
		}
	
		@Override
		public void onWebViewMessage(String jsonStr) {
			Logger.d("Pandora WebView", "On Web View Message " + jsonStr);
			if (mClient != null) {
				Bundle data = new Bundle();
				data.putString("message", jsonStr);
				Logger.d("Pandora WebView", "Client Will Send Message " + jsonStr);
				sendMessage(getMessage(WebViewServiceConnector.MSG_ON_MESSAGE, data));
			}
		}
	
		@Override
		public void onLowMemory() {
			Logger.d("Pandora WebView", "Low memory notice sent from WebView"); 
		}
	
		@Override
		public void onBackPress(boolean isDown) {
			if (mClient != null) {
				Bundle data = new Bundle();
				data.putBoolean("isDown", isDown);
				sendMessage(getMessage(WebViewServiceConnector.MSG_ON_BACK_PRESS, data));
			}
		}
	};

	@Override
	public void show() {
		Logger.d("Pandora WebView", "Should Show");
		if (webViewHelper != null) {
			webViewHelper.show();
		}
	}

	@Override
	public void hide() {
		Logger.d("Pandora WebView", "Should Hide");
		if (webViewHelper != null) {
			webViewHelper.hide();
		}
	}
	
	@Override
	public void setScreenDimension(int w, int h) {
		if (webViewHelper != null) {
			webViewHelper.setScreenDimension(w, h);
		}
	}
	
	class CommandHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Any command can update the reply target, so the last client that sent a replyTo
			// receives all later events.
			if (msg.replyTo != null) {
				mClient = msg.replyTo;
			}
			Logger.d("Pandora WebView", "Service Got Message " + msg.what);
			switch (msg.what) {
			case MSG_OPEN:
				// Missing keys read from the Bundle as 0, null or false, so a MSG_OPEN without
				// fields opens a zero-sized area.
				int width =  data.getInt("width");
				int height = data.getInt("height");
				int left = data.getInt("left");
				int top = data.getInt("top");
				String weburl = data.getString("url");
				String color = data.getString("color");
				boolean delayShow = data.getBoolean("delayShow");
				showUrl(width, height, left, top, weburl, color, delayShow);
				break;
			case MSG_CLOSE:
				close();
				break;
			case MSG_WRITE_MESSAGE:
				String message = data.getString("message");
				writeMessage(message);
				break;
			case MSG_SET_INFO:
				String info = data.getString("info");
				setInfo(info);
				break;
			case MSG_UNINITIATE:
				uninitiated();
				break;
			case MSG_GO_BACK:
				goBack();
				break;
			case MSG_IS_SHOW:
				// Answers the query asynchronously with a MSG_IS_SHOW message instead of a return
				// value.
				boolean isshow = isShow();
				Bundle newdata = new Bundle();
				newdata.putBoolean("isShow", isshow);
				// the service's sendMessage, which answers the client
				if (mClient != null) {
					WebViewService.this.sendMessage(getMessage(WebViewServiceConnector.MSG_IS_SHOW, newdata));
				}
				break;
			case MSG_SHOW:
				show();
				break;
			case MSG_HIDE:
				hide();
				break;
			case MSG_SET_DIM:
				int newwidth =  data.getInt("width");
				int newheight = data.getInt("height");
				setScreenDimension(newwidth, newheight);
				break;
			default:
				// The base Handler ignores unknown codes.
				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Tears down the helper before the service is destroyed, whether or not the client sent
		// MSG_UNINITIATE.
		uninitiated();
		Logger.d("Pandora WebView", "Destroyed");
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		Logger.d("Pandora WebView", "On Low Memory...");
		// Forwards the system low-memory signal to the client. Without a client it is only logged.
		if (mClient != null) {
			sendMessage(getMessage(WebViewServiceConnector.MSG_LOW_MEMORY, null));
		}
		super.onLowMemory();
	}
}
