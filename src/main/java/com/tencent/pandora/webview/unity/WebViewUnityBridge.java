/*
 * Static bridge that the Unity side calls to drive a web view, either inside the current process
 * through a single IWebView helper or through a separate WebViewActivity that it drives with
 * intents. The useActivityWebview flag picks the mode, and each command checks it on the UI
 * thread. In activity mode, a command becomes a bundle whose "funkey" entry names it; otherwise
 * the command goes straight to the helper. Web view events go back through the listener to
 * sendMessage, which calls a Unity method on the object named by gameObjectName. currentActivity
 * is set only by initialize or showUrl, so the other commands do nothing until one of those has
 * run with a live Unity activity.
 */
package com.tencent.pandora.webview.unity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.pandora.webview.IWebView;
import com.tencent.pandora.webview.Logger;
import com.tencent.pandora.webview.Utils;
import com.tencent.pandora.webview.WebViewActivity;
import com.tencent.pandora.webview.WebViewEventListener;
import com.tencent.pandora.webview.WebViewHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class WebViewUnityBridge {

    /**
     * Built once by initialize and only in in-process mode; every helper call here is guarded by a
     * null check, so commands made before it exists are dropped.
     */
    static IWebView helper;
    /**
     * -1 means not measured yet; the getters measure lazily and keep returning -1 while no Unity
     * activity exists.
     */
    static int screenWidth = -1;
    static int screenHeight = -1;
    public static Activity currentActivity;
    /**
     * Never read or written by the shown methods.
     */
    private static boolean activityWebViewClose = false;

    /**
     * Receiver of callbacks from the web view; sendMessage drops events while this is null or
     * empty.
     */
    public static String gameObjectName ;
    public static final String ON_PAGE_LOADED = "OnPageLoaded" ;
    public static final String ON_PAGE_MESSAGE = "OnPageMessage" ;
    public static final String ON_BACK_PRESSED = "OnBackPress" ;
    public static final String ON_LOW_MEMORY = "OnLowMemory" ;
    /**
     * Kept so that a helper created after setInfo still receives the info, since initialize passes
     * it on creation.
     */
    public static String cachedUserInfo ;

    public static boolean useActivityWebview = false ;
    private static boolean getUseActivity()
    {
        return useActivityWebview ;
    }
    public static void setUseActivity(boolean bUseActivity)
    {
        useActivityWebview = bUseActivity ;
    }

    private static IWebView getHelper()
    {
        return helper ;
    }
    /**
     * Turns each web view event into a call on the Unity object, with the method name taken from
     * the constants above. A back press sends "1" when bFullScreen is true and "0" otherwise.
     */
    public static WebViewEventListener listener = new WebViewEventListener() {
        @Override
        public void onWebViewLoaded() {
            sendMessage(ON_PAGE_LOADED , "") ;
        }
        @Override
        public void onWebViewMessage(String message) {
            Logger.d("Pandora WebView" , "On WebView Message " + message) ;
            sendMessage(ON_PAGE_MESSAGE , message) ;
        }
        @Override
        public void onLowMemory() {
            sendMessage(ON_LOW_MEMORY , "") ;
        }
        @Override
        public void onBackPress(boolean bFullScreen) {
            sendMessage(ON_BACK_PRESSED , bFullScreen ? "1" : "0") ;
        }
    } ;

    public static void setGameObjectName(String name)
    {
        gameObjectName = name ;
    }
    public static void setVerbose(boolean isVerbose){
        Log.d("Pandora WebView" , isVerbose ? "Set Verbose" : "Set Quiet");
        Logger.verbose = isVerbose ;
    }
    public static int getScreenWidth() {
    	// A negative value triggers a measurement, so a failed attempt (no activity yet) is
    	// retried on the next call.
    	if (screenWidth < 0) {
            getScreenSize();
    	}
    	return screenWidth;
    }
    public static int getScreenHeight() {
    	if (screenHeight < 0) {
            getScreenSize();
    	}
    	return screenHeight;
    }

    /**
     * Reads the default display's pixel metrics into both fields at once; with no Unity activity
     * it leaves both fields unchanged.
     */
    static void getScreenSize() {
        if (UnityPlayer.currentActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    public static boolean canUseWebView(){
        return true ;
    }

    /**
     * Uses the mode currently stored in useActivityWebview, false unless setUseActivity changed
     * it.
     */
    public static void initialize()
    {
        initialize(useActivityWebview) ;
    }

    /**
     * The mode flag is stored right away, but the helper is built later on the UI thread. A call
     * made while no Unity activity exists stores the flag and builds nothing.
     */
    public static void initialize(boolean useActivity){
        Logger.d("Pandora WebView" , "Initialize") ;
        currentActivity = UnityPlayer.currentActivity;
        useActivityWebview = useActivity ;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Activity mode builds nothing here; the activity is started on demand by
                    // showUrl. The helper null check makes repeated initialize calls idempotent in
                    // in-process mode.
                    if (getUseActivity()){
                        Logger.d("Pandora WebView" , "Use Service");
                    } else if (helper == null) {
                        Logger.d("Pandora WebView" , "Use Current Process");
                        helper = new WebViewHelper(currentActivity , true);
                        // The screen is measured just before the helper is configured, so the
                        // helper receives real dimensions rather than -1 whenever the activity is
                        // available.
                        getScreenSize();
                        helper.setScreenDimension(screenWidth , screenHeight);
                        helper.setListener(listener);
                        helper.setInfo(cachedUserInfo);
                        // The setters run before initialize, so the helper starts with its
                        // listener and any cached user info already set.
                        helper.initialize();
                    }
                }
            });
        }
    }

    public static void showUrl(final int width, final int height, final int left, final int top, final String url, final String color, final boolean waitFullyLoaded) {
        // The activity is refreshed here as well as in initialize, so showUrl also sets
        // currentActivity for the later commands.
        currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            Logger.d("Pandora WebView" , "Size: " + width + "," + height);
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (getUseActivity()){
                        // All geometry and options travel in the bundle under fixed keys, and
                        // "funkey" tells WebViewActivity which command to run. The game object
                        // name is included so the activity can address callbacks to it.
                        Intent intent = new Intent(currentActivity, WebViewActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("funkey", "showUrl");
                        bundle.putInt("width", width);
                        bundle.putInt("height", height);
                        bundle.putInt("left", left);
                        bundle.putInt("top", top);
                        bundle.putString("url", url);
                        bundle.putString("color", color);
                        bundle.putBoolean("waitFullyLoaded", waitFullyLoaded);
                        bundle.putString("unityGameObject", gameObjectName);

                        intent.putExtras(bundle);
                        // REORDER_TO_FRONT reuses an existing WebViewActivity instance in the task
                        // instead of stacking a new one. SINGLE_TOP lets that instance receive the
                        // new command as a new intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        currentActivity.startActivity(intent);
                    }else if (helper != null){
                        helper.showUrl(width , height , left , top , url ,color , waitFullyLoaded);
                    }
                }
            });
        }
    }

    public static void close() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (getUseActivity()){
                        // Checks WebViewActivity.isShow so that no intent is sent while no web
                        // view activity is showing, because sending one would start the activity
                        // just to close it.
                        if (WebViewActivity.isShow){
                            Intent intent = new Intent(currentActivity, WebViewActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("funkey", "close");
                            bundle.putString("unityGameObject", gameObjectName);

                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            currentActivity.startActivity(intent);
                        }
                    } else if (helper != null){
                        helper.close();
                    }

                }
            });
        }
    }

    /**
     * Navigates back in web history. It follows the same two-mode path as close and likewise sends
     * its intent only while WebViewActivity.isShow is true.
     */
    public static void goBack(){
        if (currentActivity != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getUseActivity()){
                        if (WebViewActivity.isShow){
                            Intent intent = new Intent(currentActivity, WebViewActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("funkey", "goBack");
                            bundle.putString("unityGameObject", gameObjectName);

                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            currentActivity.startActivity(intent);
                        }
                    } else if (helper != null){
                        helper.goBack();
                    }
                }
            });
        }
    }
    /**
     * Asks the in-process helper only and runs on the calling thread. In activity mode the helper
     * is never built, so the result is false there.
     */
    public static boolean canGoBack()
    {
        if (getHelper() != null && currentActivity != null){
            return helper.canGoBack() ;
        }
        return false ;
    }

    /**
     * Like canGoBack, it reports only the in-process helper, so it returns false in activity mode
     * or before initialization, whatever WebViewActivity is showing.
     */
    public static boolean isShow()
    {
        if (getHelper() != null && currentActivity != null){
            return helper.isShow() ;
        }
        return false ;
    }

    /**
     * Unlike the other commands, this runs on the caller's thread. The info is always cached
     * first, so a helper built later by initialize still gets it even when neither branch below
     * applies.
     */
    public static void setInfo(String info) {
        Logger.d("Pandora WebView" , "Set User Info");
        cachedUserInfo = info ;
        if (getUseActivity()){
            // Activity mode forwards info only while the activity is showing. Otherwise only the
            // cache keeps it.
            if (WebViewActivity.isShow){
                Intent intent = new Intent(currentActivity, WebViewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("funkey", "setInfo");
                bundle.putString("info", info);
                bundle.putString("unityGameObject", gameObjectName);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                currentActivity.startActivity(intent);
            }
        } else if (getHelper() != null){
            Logger.d("Pandora WebView", "Info Value " + info);
            helper.setInfo(cachedUserInfo);
        }
    }

    /**
     * Passes a message into the page. In activity mode it travels under the "message" key and is
     * dropped while WebViewActivity is not showing.
     */
    public static void writeMessage(final String message) {
        if (currentActivity != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getUseActivity()){
                        if (WebViewActivity.isShow){
                            Intent intent = new Intent(currentActivity, WebViewActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("funkey", "writeMessage");
                            bundle.putString("message", message);
                            bundle.putString("unityGameObject", gameObjectName);

                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            currentActivity.startActivity(intent);
                        }

                    } else if (getHelper() != null) {
                        getHelper().writeMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Tears down the web view with the same routing as the other commands. It sends nothing in
     * activity mode unless WebViewActivity is showing, and it clears neither helper nor
     * currentActivity here.
     */
    public static void uninitiated() {
        if (currentActivity != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getUseActivity()){
                        if (WebViewActivity.isShow){
                            Intent intent = new Intent(currentActivity, WebViewActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("funkey", "uninitiated");
                            bundle.putString("unityGameObject", gameObjectName);

                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            currentActivity.startActivity(intent);

                        }

                    } else if (getHelper() != null) {
                        getHelper().uninitiated();
                    }
                }
            });
        }

    }

    /**
     * Makes an existing in-process view visible again without reloading. The activity-mode branch
     * is empty.
     */
    public static void show() {
        if (currentActivity != null){
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getUseActivity()){
                    } else if (getHelper() != null){
                        getHelper().show();
                    }
                }
            });
        }
    }

    /**
     * The in-process counterpart of show.
     */
    public static void hide() {
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getUseActivity()){
                    } else if (getHelper() != null){
                        getHelper().hide();
                    }
                }
            });
        }
    }

    /**
     * Posts the Unity call to the UI thread. Events are silently dropped when no game object name
     * has been set or the function name is empty.
     */
    private static void sendMessage(final String function, final String payload) {
        if (!Utils.isNullOrEmpty(gameObjectName) && !Utils.isNullOrEmpty(function)) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage(gameObjectName, function, payload);
                }
            });
        }
    }

    /**
     * Reads one boolean from the application's manifest meta-data. Missing meta-data, a missing
     * package or a value of the wrong type all yield false.
     */
    private static boolean canUseEmbeddedWebView() {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        if (pm != null) {
            try {
                PackageItemInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    return appInfo.metaData.getBoolean("unityplayer.ForwardNativeEventsToDalvik");
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (ClassCastException e) {
            }
        }
        return false;
    }
    /**
     * Same lookup as canUseEmbeddedWebView for the "force_jelly_bean" key, with the same false
     * default on any failure.
     */
    private static boolean isForceJellyBean() {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        if (pm != null) {
            try {
                PackageItemInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    return appInfo.metaData.getBoolean("force_jelly_bean");
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (ClassCastException e) {
            }
        }
        return false;
    }

    /**
     * Picks the check by the Build.MANUFACTURER string. Both branches end in checkOp with op 24,
     * except on that manufacturer before KitKat, where a flag bit decides. The result is logged
     * before it is returned.
     */
    private static boolean hasPermission()
    {
        boolean bHas = true ;
        if("Xiaomi".equals(android.os.Build.MANUFACTURER)) {
            bHas = isMiuiFloatWindowOpAllowed(currentActivity) ;
        }
        else
            bHas = checkOp(currentActivity , 24) ;
        Logger.d("Pandora WebView" , bHas ? "Has Permission" :  "Don't Have Permission") ;
        return bHas ;
    }

    private static boolean isMiuiFloatWindowOpAllowed(Context context) {
        // From KitKat on, the app-ops service answers. Before that, bit 27 of the application
        // flags decides: for example, flags 0x08000000 gives true and 0 gives false.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24);
        } else {
            if ((context.getApplicationInfo().flags & 1<<27) == 0) {
                return false;
            } else {
                return true;
            }
        }

    }

    // AppOpsManager.checkOp is hidden, so it is called by reflection; op 24 is the system alert window op
    private static boolean checkOp(Context context, int op) {
        // AppOpsManager exists only from KitKat on, so older releases report false without trying.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = manager.getClass();
            try {
                Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                if (null != method) {
                    // The check uses Binder.getCallingUid(), which inside the app's own thread is
                    // its own uid. Any reflection or cast failure falls through to false, so the
                    // answer defaults to denied.
                    Object result = method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                    int r = ((Integer) result).intValue();
                    return r == AppOpsManager.MODE_ALLOWED;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

}
