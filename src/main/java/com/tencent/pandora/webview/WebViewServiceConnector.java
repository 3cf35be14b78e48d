/*
 * Acts as the client side of WebViewService: binds to the service and turns IWebView calls into
 * Messenger commands whose Bundles carry the arguments. sendMessage either sends at once or, while
 * unbound, queues the command and starts a bind. onServiceConnected then resends the stored info
 * and drains the queue in call order. Most commands are sent only when already bound and are
 * otherwise dropped, so only showUrl and uninitiated can wait in the queue. Replies and page
 * events come back to CommandHandler, which passes them to the listener given to setListener.
 */
package com.tencent.pandora.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class WebViewServiceConnector implements IWebView {
	/**
	 * Set only by the connection callbacks and disconnectService. While it is false, sendMessage
	 * queues instead of sending.
	 */
	boolean mBound;
	Messenger mService;
	Context currentContext;
	
	/**
	 * Negative codes for messages from the service, kept apart from the positive command codes of
	 * WebViewService.
	 */
	static final int MSG_LOAD_FINISH = -1;
	static final int MSG_ON_MESSAGE = -2;
	static final int MSG_IS_SHOW = -3;
	static final int MSG_LOW_MEMORY = -4;
	static final int MSG_ON_BACK_PRESS = -5;
	
	final Messenger mClient = new Messenger(new CommandHandler());
	WebViewEventListener listener = null;
	
	/**
	 * Remembered so that info set before a bind completes, or before a rebind, is sent once the
	 * service connects.
	 */
	String userInfo;
	
	/**
	 * Holds commands waiting for a bind, in call order. sendQueuedMessage drains it and
	 * disconnectService clears it.
	 */
	Queue<Message> messageQueue = new LinkedBlockingQueue<Message>();
	
	public WebViewServiceConnector(Context context) {
		currentContext = context;
	}
	
	public boolean isBound() {
		return mBound;
	}
	
	/**
	 * Connect to a instance of <code>WebViewService</code>. If there is no instance, then there will create a
	 * new one.
	 * 
	 */
	void connectService() {
		// Guarded only by mBound, so calls made while a bind is still pending request the bind
		// again.
		if (!mBound) {
			currentContext.bindService(new Intent(currentContext, WebViewService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	void disconnectService() {
		Logger.d("Pandora WebView", "Unbound Service");
		if (mBound) {
			currentContext.unbindService(mConnection);
			mBound = false;
		} else if (!messageQueue.isEmpty()) {
			// Queued commands wait for a bind still pending: it is dropped with them.
			messageQueue.clear();
			currentContext.unbindService(mConnection);
		}
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
			
			// Sent before the queue is drained. If showUrl was called before the bind, the service
			// receives MSG_SET_INFO and then MSG_OPEN, so it already has the info when the page
			// opens.
			if (userInfo != null && !userInfo.isEmpty()) {
				setInfo(userInfo);
			}
			Logger.d("Pandora WebView", "Service Bound");
			sendQueuedMessage();
		}

		public void onServiceDisconnected(ComponentName className) {
			// After a disconnect, later sends queue their commands and start a new bind.
			mService = null;
			mBound = false;
			Logger.d("Pandora WebView", "Service Unbound");
		}
	};
	
	private Message getMessage(int type, Bundle data) {
		Message msg = Message.obtain(null, type);
		if (data != null) {
			msg.setData(data);
		}
		// Every command carries the reply Messenger, which is how the service learns where to post
		// events.
		msg.replyTo = mClient;
		return msg;
	}
	
	private void sendQueuedMessage() {
		// Sends one message per call and recurses while still bound. A queue of three messages
		// takes four calls, and the last call finds the queue empty.
		Message msg = messageQueue.poll();
		if (msg == null) {
			Logger.d("Pandora WebView", "No Queued Message");
			return;
		} else {
			Logger.d("Pandora WebView", "Has Queued Message, Sending Message: " + msg.toString());
			sendMessage(msg);
			if (mBound) {
				sendQueuedMessage();
			}
		}
	}
	
	private void sendMessage(Message msg) {
		if (msg != null) {
			if (!mBound) {
				connectService();
				// Message does not override equals, so this check only skips re-adding the same
				// object, not an identical command.
				if (!messageQueue.contains(msg)) {
					messageQueue.add(msg);
				}
			}  else {
				try {
					Logger.d("Pandora WebView", "Connector Send Message " + msg.what);
					// A RemoteException is only logged, and the command is not requeued.
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initialize() {
		Logger.d("Pandora WebView", "Initialize");
		this.connectService();
	}

	@Override
	public void setListener(WebViewEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void showUrl(int width, int height, int left, int top, String url,
			String color, boolean delayShow) {
		// Starts the bind early. Binding completes later through the connection callback, so the
		// sendMessage below still queues MSG_OPEN.
		if (!mBound) {
			connectService();
		}
		Bundle data = new Bundle();
		data.putInt("width", width);
		data.putInt("height", height);
		data.putInt("left", left);
		data.putInt("top", top);
		data.putString("url", url);
		data.putString("color", color);
		data.putBoolean("delayShow", delayShow);
		sendMessage(getMessage(WebViewService.MSG_OPEN, data));
	}

	@Override
	public void close() {
		if (mBound) {
			sendMessage(getMessage(WebViewService.MSG_CLOSE, null));
		}
	}

	@Override
	public void writeMessage(String message) {
		if (mBound) {
			Bundle data = new Bundle();
			data.putString("message", message);
			sendMessage(getMessage(WebViewService.MSG_WRITE_MESSAGE, data));
		}
	}

	@Override
	public void setInfo(String info) {
		// Stored before the bound check so the value survives until onServiceConnected resends it.
		this.userInfo = info;
		if (mBound) {
			Bundle data = new Bundle();
			data.putString("info", info);
			sendMessage(getMessage(WebViewService.MSG_SET_INFO, data));
		}
	}

	@Override
	public void goBack() {
		if (mBound) {
			sendMessage(getMessage(WebViewService.MSG_GO_BACK, null));
		}
	}

	@Override
	public void show() {
		if (mBound) {
			sendMessage(getMessage(WebViewService.MSG_SHOW, null));
		}
	}

	@Override
	public void hide() {
		if (mBound) {
			sendMessage(getMessage(WebViewService.MSG_HIDE, null));
		}
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean isShow() {
		return false;
	}

	@Override
	public void uninitiated() {
		// When unbound, this queues the command and starts a bind, and the following disconnect
		// drops that bind with the queue, which ends a service that only this bind created.
		sendMessage(getMessage(WebViewService.MSG_UNINITIATE, null));
		disconnectService();
	}
	
	@Override
	public void setScreenDimension(int w, int h) {
		if (mBound) {
			Bundle data = new Bundle();
			data.putInt("width", w);
			data.putInt("height", h);
			sendMessage(getMessage(WebViewService.MSG_SET_DIM, data));
		}
	}

	class CommandHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Events arrive on this handler's thread. With no listener they are dropped, though
			// page loads and messages are still logged.
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_LOAD_FINISH:
				if (listener != null) {
					listener.onWebViewLoaded();
				}
				Logger.d("Pandora WebView", "Connector Got Page Loaded");
				break;
			case MSG_ON_MESSAGE:
				String webMessage = data.getString("message");
				if (listener != null) {
					listener.onWebViewMessage(webMessage);
				}
				Logger.d("Pandora WebView", "Connector Got Message " + webMessage);
				break;
			case MSG_LOW_MEMORY:
				if (listener != null) {
					listener.onLowMemory();
				}
				break;
			case MSG_ON_BACK_PRESS:
				if (listener != null) {
					listener.onBackPress(data.getBoolean("isDown"));
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
		
	}
}
