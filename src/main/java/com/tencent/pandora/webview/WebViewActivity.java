/*
 * Hosts the web view as its own Activity, controlled through Intents. onCreate builds a
 * WebViewHelper, hands it the screen size, a listener and the cached info from WebViewUnityBridge,
 * initializes it, then parses the launching Intent; onNewIntent parses later ones. parseIntent
 * turns the funkey extra into IWebView calls, each forwarded to the helper. Page events go back
 * out by starting WebViewProxyActivity with a function name and a payload. The static isShow flag
 * tracks whether an instance is resumed, and gameObjectName keeps the target from the last parsed
 * Intent.
 */
package com.tencent.pandora.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.pandora.webview.unity.WebViewUnityBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements IWebView {
    /**
     * Extra names shared by the Intents this activity reads and the ones it sends; FUN_KEY selects
     * the operation and MSG_KEY carries message text.
     */
    public static final String URL_KEY = "url";
    public static final String HEIGHT_KEY = "height";
    public static final String WIDTH_KEY = "width";
    public static final String LEFT_KEY = "left";
    public static final String TOP_KEY = "top";
    public static final String COLOR_KEY = "color";
    public static final String WAITFULLYLOADER_KEY = "waitFullyLoaded";
    public static final String MSG_KEY = "message";
    public static final String INFO_KEY = "info";
    public static final String FUN_KEY = "funkey";
    public static final String Obj_KEY = "unityGameObject";

	/**
	 * Static, so it is shared across instances and overwritten by each parsed Intent, becoming
	 * null when the extra is absent.
	 */
	public static String gameObjectName;
    /**
     * True between onResume and onPause of any instance; onCreate reads it to refuse a second
     * instance while one is showing.
     */
    public static boolean isShow = false;

    int width, height, left, top;
    String url, color;
    boolean waitFullyLoaded;

    WebViewHelper webviewHelper = null;

    @Override
    public void initialize() {

    }

    @Override
    public void showUrl(int width, int height, int x, int y, String url, String color, boolean waitFullyLoaded) {
        webviewHelper.showUrl(width,height,x,y,  url, color, waitFullyLoaded);
    }

    @Override
    public void setListener(WebViewEventListener listener) {
        webviewHelper.setListener(listener);
    }

    /**
     * finish runs only if the helper's close does not throw; any exception is swallowed and the
     * activity stays open.
     */
    @Override
    public void close() {
        try {
            webviewHelper.close();
            finish();
        } catch (Exception e) {

        }
    }

    @Override
    public void setInfo(String info) {
        webviewHelper.setInfo(info);
    }

    @Override
    public void writeMessage(String message) {
        webviewHelper.writeMessage(message);
    }

    @Override
    public void uninitiated() {
        try {
            webviewHelper.uninitiated();
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Finishes the activity without calling the helper's close, unlike close.
     */
    @Override
    public void hide() {
        try {
            Log.d("WebViewActivity", "hide");
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void setScreenDimension(int w, int h) {
        webviewHelper.setScreenDimension(w,h);
    }

    @Override
    public void goBack() {
        webviewHelper.goBack();
        Log.d("WebViewActivity", "goBack!");

    }

    @Override
    public boolean canGoBack() {
        return webviewHelper.canGoBack();
    }

    /**
     * Reports the helper's state, not the static isShow field.
     */
    @Override
    public boolean isShow() {
        return webviewHelper.isShow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("WebViewActivity", "on created ...................... !");

        // finish only requests the end of this activity, so creation still runs to the end below.
        if (isShow) {
            finish();
        }

        super.onCreate(savedInstanceState);

        Log.d("WebViewActivity", "on created1 !");

        // start render
        boolean isSameProcess = false;
        webviewHelper = new WebViewHelper(this, isSameProcess);
        // Screen size is read from WebViewUnityBridge's static getters at creation time.
        webviewHelper.setScreenDimension(WebViewUnityBridge.getScreenWidth(), WebViewUnityBridge.getScreenHeight());

        // reg event listener
        WebViewEventListener listener = new WebViewEventListener() {
            @Override
            public void onWebViewLoaded() {
                sendMessage("OnPageLoaded", "");
            }

            // Every page message is forwarded first. Then, if it parses as JSON whose
            // msgContent.type contains close and whose msgContent.content contains webview, for
            // example {"msgContent":{"type":"close","content":"webview"}}, the activity closes.
            // Non-JSON text only prints a stack trace, and a missing msgContent or key throws and
            // is printed.
            @Override
            public void onWebViewMessage(String message) {
                Logger.d("Pandora WebView", "On WebView Message " + message);
                sendMessage("OnPageMessage", message);

                JSONObject jo = null;
                try {
                    jo = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jo != null) {
                    try {
                        JSONObject msgJSONObj = (JSONObject) jo.get("msgContent");
                        if (msgJSONObj != null) {
                            String type = msgJSONObj.getString("type");
                            String content = msgJSONObj.getString("content");

                            if (type != null && content != null) {
                                if (type.contains("close") && content.contains("webview")) {
                                    close();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onLowMemory() {
                sendMessage("OnLowMemory", "");
            }

            // Reports 1 or 0 for goBack but closes in either case.
            @Override
            public void onBackPress(boolean goBack) {
                sendMessage("OnBackPress", goBack?"1":"0");
                Log.d("WebViewActivity", "onBackPress1!");
                close();
                Log.d("WebViewActivity", "onBackPress2!");
            }
        };
        // The listener and info reach the helper before initialize, and the Intent is parsed only
        // after it.
        String cachedUserInfo = WebViewUnityBridge.cachedUserInfo;
        setListener(listener);
        setInfo(cachedUserInfo);
        webviewHelper.initialize();
        Log.d("WebViewActivity", "on created2 !");

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            parseIntent(bundle);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    /* 已存在instance，借Intent傳遞參數到既有的instance */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer Intent from now on.
        setIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            parseIntent(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        isShow = false;
        setListener(null);
        super.onDestroy();
    }

    /**
     * Each outgoing event starts WebViewProxyActivity with the event name under FUN_KEY and the
     * payload under MSG_KEY, for example OnBackPress with 1.
     */
    private void sendMessage(String functionName, String payload) {
        Intent intent = new Intent(this, WebViewProxyActivity.class);
        intent.putExtra(FUN_KEY, functionName);
        intent.putExtra(MSG_KEY, payload);
        startActivity(intent);
    }

    /**
     * Dispatches on FUN_KEY, ignoring case. showUrl reads geometry, URL, color and the wait flag
     * from the extras; close and hide both close; show and the event names OnBackPress,
     * OnLowMemory, OnPageLoaded and OnPageMessage do nothing. A null bundle skips dispatch, and a
     * null helper returns before System.gc. A missing FUN_KEY leaves keyStr null, so the first
     * comparison throws and the catch finishes the activity.
     */
    private void parseIntent(Bundle b) {
        try {
            if (b != null) {

                if(webviewHelper == null)
                    return;

                Log.d("WebViewActivity", "on parseIntent !");
                String keyStr = b.getString(FUN_KEY);
                this.gameObjectName = b.getString(Obj_KEY);
                Log.d("WebViewActivity", "parseIntent: " + keyStr);

                if (keyStr.equalsIgnoreCase("showUrl")) {
                    // getInt and getBoolean return 0 or false for absent extras, so missing
                    // geometry extras reach showUrl as 0.
                    width = b.getInt(WIDTH_KEY);
                    height = b.getInt(HEIGHT_KEY);
                    left = b.getInt(LEFT_KEY);
                    top = b.getInt(TOP_KEY);
                    url = b.getString(URL_KEY);
                    color = b.getString(COLOR_KEY);
                    waitFullyLoaded = b.getBoolean(WAITFULLYLOADER_KEY);

                    Log.d("WebViewActivity", "show url " + url);
                    showUrl(width,height,left,top, url, color, waitFullyLoaded);
                }
                else if (keyStr.equalsIgnoreCase("close")) {
                    close();
                }
                else if (keyStr.equalsIgnoreCase("goBack")) {
                    goBack();
                }
                else if (keyStr.equalsIgnoreCase("setInfo")) {
                    String info = b.getString(INFO_KEY);
                    setInfo(info);
                }
                else if (keyStr.equalsIgnoreCase("writeMessage")) {
                    String msg = b.getString(MSG_KEY);
                    writeMessage(msg);
                }
                else if (keyStr.equalsIgnoreCase("uninitiated")) {
                    uninitiated();
                }
                else if (keyStr.equalsIgnoreCase("show")) {
                    // do nothing
                }
                else if (keyStr.equalsIgnoreCase("hide")) {
                    close();
                }
                else {
                    String killMsg = b.getString(MSG_KEY);
                    if (keyStr.equalsIgnoreCase("OnBackPress")) {
                    } else if (keyStr.equalsIgnoreCase("OnLowMemory")) {
                    } else if (keyStr.equalsIgnoreCase("OnPageLoaded")) {
                    } else if (keyStr.equalsIgnoreCase("OnPageMessage")) {
                    }
                }
            }

            // Runs after every handled Intent, including one with a null bundle.
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

    }
}
