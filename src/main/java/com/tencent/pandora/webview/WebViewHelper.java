/*
 * Hosts one embedded browser view and drives it through a queue of open and close commands.
 * showUrl and close only enqueue. enqueueCommand starts the head command whenever nothing is
 * running. The page-finished callback ends the running command through processCommands, which
 * clears executingCommand and starts the next one. A close works by loading about:blank, so an
 * about:blank finish completes a close and any other finish completes an open. The view is created
 * on the first open and placed either as a WindowManager window or inside a FrameLayout added to
 * the host Activity, a mode fixed in the constructor.
 */
package com.tencent.pandora.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;
import java.util.LinkedList;

public class WebViewHelper implements IWebView {

    /**
     * Used to build the view and its storage paths, to pick the window type, and, when not using
     * the window manager, as the host Activity.
     */
    Context currentContext;

    /**
     * Set by setScreenDimension and read only when the Activity-mode container is first created;
     * both stay 0 if never set.
     */
    int screenWidth;
    int screenHeight;

    WebViewEventListener listener;
    WebView webView;
    WindowManager windowManager;
    /**
     * Pending commands not yet started; enqueueCommand collapses them so a new open replaces a
     * trailing open and a close cancels a trailing open.
     */
    LinkedList<WebViewCommand> commandQueue = new LinkedList<>();
    /**
     * The started command whose page has not finished yet; null means idle, and the next
     * enqueueCommand call starts the queue head.
     */
    private WebViewCommand executingCommand = null;
    /**
     * Set by openUrl so the first finished page after an open wipes back history, making the
     * opened URL the bottom of the back stack.
     */
    boolean shouldClearHistory = true;
    /**
     * Activity-mode container, created once on first placement and emptied by closeUrl and
     * uninitiated.
     */
    FrameLayout layout = null;
    boolean useWindowManager = true;

    /**
     * Shared by every page: it supplies the inject templates and initialInfo and is reset on each
     * open.
     */
    PandoraWebChromeClient chromeClient = new PandoraWebChromeClient();
	/**
	 * onPageFinished here is the only place a running command is completed.
	 */
	WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView theView, String url) {

            if (shouldClearHistory) {
                webView.clearHistory();
                shouldClearHistory = false;
            }

            Logger.d("Pandora WebView", "Track Loaded: " + url);

            // An exact, case-insensitive match, the same test processCommands uses to recognise a
            // finished close.
            boolean isBlankPage = "about:blank".compareToIgnoreCase(url) == 0;
            // inject the JS bridge into every page except about:blank
            if (!isBlankPage) {
                Logger.d("Pandora WebView", "On Page init Inject1 " + PandoraWebChromeClient.INITIAL_INJECT_STRING);
                // Fills the initial template with the string given to setInfo and loads it into
                // the finished page, then loads the finish template after it.
                String info = String.format(PandoraWebChromeClient.INITIAL_INJECT_STRING, chromeClient.initialInfo);
                webView.loadUrl(info);
                Logger.d("Pandora WebView", "On Page Finish Inject " + PandoraWebChromeClient.ON_FINISH_INJECT_STRING);
                webView.loadUrl(PandoraWebChromeClient.ON_FINISH_INJECT_STRING);

                // For a delayed open the view is attached only now, once the real page has
                // finished, using that command's size and offset.
                if (executingCommand != null && executingCommand instanceof OpenUrlCommand) {
                    final OpenUrlCommand openCommand = (OpenUrlCommand) executingCommand;
                    Logger.d("Pandora WebView", openCommand.showUntilFullyLoaded ? "Delay Show" : "No Delay Show");
                    if (openCommand.showUntilFullyLoaded) {
                        WebViewHelper.this.addOrUpdateWebView(openCommand.width, openCommand.height, openCommand.offsetX, openCommand.offsetY);
                    }
                }
            }
            //about blank
            else {
                // For a non-delayed open that finishes on about:blank, the view is placed again;
                // addOrUpdateWebView only updates the layout when the view is already attached.
                if (executingCommand != null && executingCommand instanceof OpenUrlCommand) {
                    final OpenUrlCommand openCommand = (OpenUrlCommand) executingCommand;
                    Logger.d("Pandora WebView", openCommand.showUntilFullyLoaded ? "Blank Page Delay Show" : "Blank Page No Delay Show");

                    if (!openCommand.showUntilFullyLoaded) {
                        WebViewHelper.this.addOrUpdateWebView(openCommand.width, openCommand.height, openCommand.offsetX, openCommand.offsetY);
                    }
                }
            }

            //处理命令
            WebViewHelper.this.processCommands(url);
            // Runs after processCommands, so the next queued command may already have started its
            // own load.
            super.onPageFinished(webView, url);
        }

        // These error callbacks only log; none of them touches executingCommand, so the queue
        // still waits for onPageFinished.
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            Logger.d("Pandora WebView", "onReceivedHttpError");
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Logger.d("Pandora WebView", "onReceivedError");
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            Logger.d("Pandora WebView", "onReceivedSslError");
        }

        @Override
        public void onTooManyRedirects(WebView webView, Message message, Message message1) {
            super.onTooManyRedirects(webView, message, message1);
            Logger.d("Pandora WebView", "onTooManyRedirects");
        }

        @Override
        public void onDetectedBlankScreen(String url, int blankType) {
            Logger.d("Pandora WebView", "onDetectedBlankScreen");
        }
    };

    /**
     * The WindowManager is fetched only in window-manager mode; if the call throws, the exception
     * is swallowed and windowManager stays null, so window placement does nothing.
     */
    public WebViewHelper(Context context, boolean isUseWindowManager) {
        this.currentContext = context;
        try {
            useWindowManager = isUseWindowManager;
            if (useWindowManager) {
                this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception Ex) {
        }
    }

    /**
     * Anchors the window at the top-left so x and y are pixel offsets from that corner; for
     * example (600, 400, 100, 50) gives a 600x400 window whose corner sits at (100, 50).
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies behind it.
     */
    public WindowManager.LayoutParams createLayoutParams(int width, int height, int offsetX, int offsetY) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;

        params.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        params.width = width;
        params.height = height;
        params.x = offsetX;
        params.y = offsetY;

        params.format = PixelFormat.TRANSLUCENT;
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;

        // An Activity context gets an ordinary application window; any other context gets the
        // system-alert type, which Android allows only with the overlay permission.
        if (this.currentContext instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.token = null;


        return params;

    }

    @Override
    public void setListener(WebViewEventListener l) {
        listener = l;
    }

    /**
     * Settings calls are wrapped so that an Error or Exception is printed instead of thrown,
     * leaving webView assigned with whatever settings were applied before the failure.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        if (currentContext != null) {

            // The subclass reports the back key to the listener, as true on key down and false on
            // key up, and also forwards it to any key listener that was set.
            webView = new WebView(currentContext) {

                // setOnKeyListener below stores the listener here without calling super, so the
                // listener receives only back-key events, forwarded from dispatchKeyEvent.
                OnKeyListener onKeyListener = null;

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    Logger.d("Pandora WebView", "On Key Pressed");

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (WebViewHelper.this.listener != null) {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    WebViewHelper.this.listener.onBackPress(true);
                                    break;
                                case KeyEvent.ACTION_UP:
                                    WebViewHelper.this.listener.onBackPress(false);
                                    break;
                            }
                        }

                        if (onKeyListener != null) {
                            onKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                        }
                    }

                    // The event still goes through the default dispatch after the listeners are
                    // notified.
                    return super.dispatchKeyEvent(event);
                }

                @Override
                public void setOnKeyListener(OnKeyListener l) {
                    onKeyListener = l;
                }

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    Logger.d("Pandora WebView", "On Web View Attached " + getUrl());
                    try {
                        // onWebViewLoaded fires on attach only when a real page URL is present,
                        // not while the view is blank or has no URL yet.
                        if (WebViewHelper.this.listener != null && getUrl() != null &&
                                !getUrl().contains("about:blank")) {

                            WebViewHelper.this.listener.onWebViewLoaded();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                protected void onDetachedFromWindow() {
                    Logger.d("Pandora WebView", "On Web View Detached");
                    super.onDetachedFromWindow();
                }
            };
            // openUrl passes the listener again on every open, so a listener set after creation
            // still reaches the chrome client.
            chromeClient.setListener(listener);

            try {
                String userAgent = webView.getSettings().getUserAgentString();
                userAgent += " PandoraWebview_1.0";
                Logger.d("Pandora WebView", "UserAgent:" + userAgent);
                webView.getSettings().setUserAgentString(userAgent);
                webView.getSettings().setJavaScriptEnabled(true);

                try {
                    try {
                        // Caught separately so a failing cookie setup does not skip the storage
                        // settings that follow.
                        CookieManager.getInstance().setAcceptCookie(true);

                    } catch (Error Ex) {
                        Ex.printStackTrace();
                    }

                    webView.getSettings().setDomStorageEnabled(true);

                    String cacheDirPath = this.currentContext.getCacheDir().getAbsolutePath();
                    webView.getSettings().setAppCachePath(cacheDirPath);

                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setAppCacheEnabled(true);
                    // default cache mode
                    webView.getSettings().setCacheMode(-1);

                    webView.getSettings().setDatabaseEnabled(true);

                    String databasePath = currentContext.getDir("database", Context.MODE_PRIVATE).getPath();
                    webView.getSettings().setDatabasePath(databasePath);
                    // syncCookies calls CookieSyncManager.getInstance, which depends on this
                    // createInstance; openUrl creates the view before syncing, which keeps that
                    // order.
                    CookieSyncManager.createInstance(currentContext);
                    CookieSyncManager.getInstance().startSync();

                } catch (Error er) {
                    er.printStackTrace();
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }

                webView.getSettings().setDefaultTextEncodingName("UTF-8");

                // Script access to other origins from file URLs is turned off on API 16 and later,
                // where these setters exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                }

                // Hardware layer on API 19 and later, software layer on API 11 to 18, and no layer
                // call below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }


                // Focus lets the view receive key events, including the back key handled in
                // dispatchKeyEvent.
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.requestFocus(View.FOCUS_DOWN);


                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(chromeClient);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * Does nothing; the view is built the first time a URL is opened.
     */
    @Override
    public void initialize() {
    }

    private Activity getWebViewActivity() {
        Activity webViewActivity = null;
        if (this.currentContext != null && this.currentContext instanceof Activity) {
            webViewActivity = (Activity) this.currentContext;
        }
        return webViewActivity;
    }

    /**
     * Places or moves the view in the chosen mode; it does nothing before the view exists, and
     * exceptions are printed, not thrown.
     */
    public void addOrUpdateWebView(int width, int height, int x, int y) {
        try {
            if (webView != null) {
                if (useWindowManager) {
                    this.addOrUpdateViewFromWindowManager(width, height, x, y);
                } else {
                    this.addOrUpdateViewFromActivity(width, height, x, y);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Adding a view that is already added makes WindowManager throw IllegalStateException, which
     * turns the add into updateViewLayout. IllegalArgumentException and other failures are dropped
     * silently.
     */
    private void addOrUpdateViewFromWindowManager(int width, int height, int x, int y) {

        if (this.webView != null) {
            try {
                if (windowManager != null) {
                    windowManager.addView(webView, this.createLayoutParams(width, height, x, y));
                }
            } catch (IllegalStateException ex) {
                if (windowManager != null) {
                    windowManager.updateViewLayout(webView, this.createLayoutParams(width, height, x, y));
                }
            } catch (IllegalArgumentException ie) {
            } catch (Exception ex) {
                //ignore, just fail, it's ok
            }
        }
    }


    /**
     * Does nothing without an Activity context. The first call adds a screenWidth x screenHeight
     * container and sets the fullscreen flag; later calls reuse that container.
     */
    @SuppressLint("ResourceAsColor")
    private void addOrUpdateViewFromActivity(int width, int height, int x, int y) {
        Activity activity = this.getWebViewActivity();
        if (activity != null) {
            if (layout == null) {
                layout = new FrameLayout(activity);
                activity.addContentView(layout, new ViewGroup.LayoutParams(screenWidth, screenHeight));
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // A view still attached keeps its place and only takes the new size and offset.
            if (webView.getParent() == null) {
                layout.addView(webView, new FrameLayout.LayoutParams(width, height, 0));
            }
            // The cast holds because the view is only ever added to this FrameLayout. With x=100
            // and y=50 the view sits 100 px from the left and 50 px from the top.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            layout.updateViewLayout(webView, layoutParams);
        }
    }

    /**
     * Visibility is only set when it differs from the current value; without a view the call does
     * nothing.
     */
    public void setWebViewVisibility(int visibility) {
        WebView theWebView = getWebView();
        if (theWebView != null && theWebView.getVisibility() != visibility) {
            theWebView.setVisibility(visibility);
        }
    }

    /**
     * Nothing loads here; the command waits in the queue and may be replaced by a later open or
     * cancelled by a later close before it starts.
     */
    @Override
    public void showUrl(int width, int height, int offsetX, int offsetY, String url, String rgbColor, boolean showUntilFullyLoaded) {
        enqueueCommand(new OpenUrlCommand(width, height, offsetX, offsetY, url, rgbColor, showUntilFullyLoaded));
    }

    private WebViewCommand getLastElement() {
        return commandQueue.size() > 0 ? commandQueue.getLast() : null;
    }

    /**
     * Returns the tail only when it is an open command, and null for an empty queue or a close at
     * the tail.
     */
    private OpenUrlCommand getLastOpenCommand() {
        WebViewCommand lastCommand = getLastElement();
        if (!(lastCommand instanceof OpenUrlCommand)) {
            lastCommand = null;
        }
        return (OpenUrlCommand) lastCommand;
    }

    private CloseCommand getLastCloseCommand() {
        WebViewCommand lastCommand = getLastElement();
        if (!(lastCommand instanceof CloseCommand)) {
            lastCommand = null;
        }
        return (CloseCommand) lastCommand;
    }

    /**
     * Queue examples: [open A] plus close gives [], so A never runs; [open A] plus open B gives
     * [B]; [close] plus open B gives [close, B]. A null command adds nothing and only tries to
     * start the head.
     */
    private void enqueueCommand(WebViewCommand command) {


        if (command != null) {
            if (command instanceof CloseCommand) {
                OpenUrlCommand lastCommand = getLastOpenCommand();
                //see if we have matching open
                if (lastCommand != null) {
                    //discard both of them
                    Logger.d("Pandora WebView", "Discard the commands(Open & Close)");
                    commandQueue.remove(lastCommand);
                } else {
                    Logger.d("Pandora WebView", "Add Close Command");
                    commandQueue.addLast(command);
                }
            } else {
                //discard last one if possible
                OpenUrlCommand lastCommand = getLastOpenCommand();
                if (lastCommand != null) {
                    Logger.d("Pandora WebView", "Discard Last Open Command");
                    commandQueue.remove(lastCommand);
                }
                Logger.d("Pandora WebView", "Add Open Command");
                commandQueue.addLast(command);
            }
        }

        // Starting a command does not finish it; it stays in executingCommand until its page
        // finish reaches processCommands.
        if (executingCommand == null && commandQueue.size() > 0) {
            executingCommand = commandQueue.removeFirst();
            if (executingCommand instanceof CloseCommand) {
                this.closeUrl((CloseCommand) executingCommand);
                Logger.d("Pandora WebView", "Execute Close Command");
            } else if (executingCommand instanceof OpenUrlCommand) {
                this.openUrl((OpenUrlCommand) executingCommand);
                Logger.d("Pandora WebView", "Execute Open Command");
            }
        }
    }

    /**
     * Outcomes: about:blank while a close runs completes the close; another URL while an open
     * runs, or while nothing runs, counts as an open done. About:blank during an open, or another
     * URL during a close, only logs and keeps waiting.
     */
    private void processCommands(String url) {
        boolean isCloseDone = "about:blank".compareToIgnoreCase(url) == 0;
        boolean isCurrentClose = executingCommand != null && executingCommand instanceof CloseCommand;

        if (!(isCloseDone ^ isCurrentClose)) {
            if (isCurrentClose) {
                Logger.d("Pandora WebView", "Execute Close Done");
            } else {
                Logger.d("Pandora WebView", "Execute Open Done");
            }
            executingCommand = null;
            // Passing null starts the next queued command, if any, without adding one.
            enqueueCommand(null);
        } else {
            // a sanity check
            Log.e("Pandora WebView", "Warning! command and event can not match");
        }
    }

    /**
     * Loads about:blank so that its page finish completes the close, and removes the view at once.
     * Without a view no page will finish, so the command is marked done here.
     */
    private void closeUrl(CloseCommand command) {
        WebView theWebView = getWebView();
        if (theWebView != null) {
            Logger.d("Pandora WebView", "Close, Should Remove View");
            theWebView.stopLoading();
            showBlank();
            // Removing a view that is not attached throws, and those exceptions are ignored.
            try {
                if (useWindowManager) {
                    windowManager.removeView(webView);
                } else if (layout != null) {
                    layout.removeAllViews();
                }
            } catch (IllegalStateException ise) {

            } catch (IllegalArgumentException ie) {

            }
        } else {
            executingCommand = null;
        }
    }

    /**
     * Builds the view on first use, resets the chrome client's per-page state, writes the cookie
     * before loading, and sets the background from the command. A non-delayed open is placed at
     * once; a delayed one is placed in onPageFinished.
     */
    private void openUrl(OpenUrlCommand command) {
        if (this.currentContext != null) {
            if (webView == null) {
                this.createWebView();
                if (webView == null) {
                    return;
                }
            }
            chromeClient.reset();
            chromeClient.setListener(listener);
            shouldClearHistory = true;

            syncCookies();
            Logger.d("Pandora WebView", "Track Load: " + command.url);
            Logger.d("Pandora WebView", "Color code " + command.color);
            Logger.d("Pandora WebView", command.showUntilFullyLoaded ? "Delay Show" : "No Delay Show");
            webView.setBackgroundColor(command.color);
            webView.loadUrl(command.url);
            if (!command.showUntilFullyLoaded) {
                this.addOrUpdateWebView(command.width, command.height, command.offsetX, command.offsetY);
            }
        }
    }

    /**
     * Writes one marker cookie for the domain, expiring a year from now, then flushes it to
     * storage.
     */
    private void syncCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookiestring = cookieManager.getCookie("qq.com");
            // Only the marker is set: the first pair of a Set-Cookie value is the cookie, and the
            // domain's cookies (cookiestring) are already stored.
            String cookie = "GTS_PANDORA=1";

            // The L suffix keeps the product in long: 1000*60*60*24*365 is 31,536,000,000 ms,
            // which would overflow int.
            long expiry = 1000L * 60 * 60 * 24 * 365;//一年的有效期
            long nowTime = System.currentTimeMillis();
            long expiresTime = nowTime + expiry;
            Date oneYearDate = new Date(expiresTime);
            cookie += (";expires=" + oneYearDate.toGMTString());

            cookie += (";domain=.qq.com");
            cookie += (";path=/");

            cookieManager.setCookie(".qq.com", cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Back navigation is only attempted while the view exists and is visible.
     */
    @Override
    public void goBack() {
        if (this.isShow() && this.getWebView() != null) {
            this.getWebView().goBack();
        }
    }

    @Override
    public boolean isShow() {
        // A created view is VISIBLE by default, so it counts as shown even before it is attached.
        return webView != null && webView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean canGoBack() {
        WebView theWebView = getWebView();
        return theWebView != null ? theWebView.canGoBack() : false;
    }

    /**
     * clearCache(false) drops the in-memory cache but keeps the disk cache files.
     */
    private void cleanUp() {
        WebView theWebView = getWebView();
        if (theWebView != null) {
            theWebView.clearHistory();
            theWebView.clearCache(false);
        }
    }

    /**
     * The about:blank finish triggered here is what processCommands treats as a completed close;
     * the background turns transparent.
     */
    void showBlank() {
        if (webView != null) {
            Logger.d("Pandora WebView", "Track Load about:blank");
            webView.loadUrl("about:blank");
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Queued like an open, so it cancels a pending open at the tail instead of running.
     */
    @Override
    public void close() {
        enqueueCommand(new CloseCommand());
    }

    /**
     * Tears the view down completely: detach, unhook clients, clear, destroy, and in Activity mode
     * finish the host. Pending commands stay queued and start with a fresh view on the next
     * enqueue.
     */
    @Override
    public void uninitiated() {
        try {
            //清理内存
            this.cleanUp();
            WebView theWebView = getWebView();
            if (theWebView != null) {
                try {
                    Logger.d("Pandora WebView", "Uninitialize, Should Remove View");
                    this.setWebViewVisibility(View.GONE);
                    if (useWindowManager) {
                        windowManager.removeView(webView);
                    } else if (layout != null) {
                        layout.removeAllViews();
                    }

                } catch (IllegalStateException ise) {

                } catch (IllegalArgumentException ie) {

                }
                // Clients are removed before showBlank, so that blank load no longer reaches
                // onPageFinished or processCommands.
                theWebView.setWebChromeClient(null);
                theWebView.setWebViewClient(null);
                showBlank();
                theWebView.pauseTimers();
                theWebView.freeMemory();
                theWebView.removeAllViews();
                theWebView.setTag(null);
                theWebView.clearHistory();
                theWebView.clearCache(false);

                if (theWebView.getX5WebViewExtension() != null) {
                    theWebView.getX5WebViewExtension().trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
                }

                theWebView.destroy();

                System.gc();

                // In Activity mode the host Activity is finished together with the view.
                if (!useWindowManager) {
                    Activity activity = this.getWebViewActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }


                System.gc();

                // Clearing the field makes the next openUrl build a new view.
                webView = null;
                // The destroyed view never finishes its page, so the command it ran is over.
                executingCommand = null;

            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void writeMessage(String json) {
        // Without a view the message is dropped.
        if (this.getWebView() != null) PandoraWebChromeClient.writeMessage(getWebView(), json);

    }

    @Override
    public void hide() {
        this.setWebViewVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setWebViewVisibility(View.VISIBLE);
    }

    @Override
    public void setInfo(String info) {
        // Stored in the chrome client and used as the format argument at the next page finish.
        chromeClient.setInitialInfo(info);
    }

    @Override
    public void setScreenDimension(int width, int height) {
        // Only a container created after this call uses these values; an existing container keeps
        // its size.
        this.screenWidth = width;
        this.screenHeight = height;
    }


    private WebView getWebView() {
        return webView;
    }
}
