// Stand-in for the X5 web view (com.tencent.smtt.sdk.WebView), a plain renderer: it fetches and
// draws nothing. Loading a page makes it the current history entry and, on the main looper's next
// turn, reports progress 100 to the chrome client and the finished page to the client.
// A javascript: URL is logged and not run, and the current page stays.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WebView extends FrameLayout {
    /** The X5 core's extension; the plain renderer has no X5 core, so there is none. */
    public interface X5WebViewExtension {
        void trimMemory(int level);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebSettings settings = new WebSettings();
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient;
    private final List<String> history = new ArrayList<>();
    private int current = -1;
    private Runnable pendingLoad;

    public WebView(Context context) {
        super(context);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
    }

    public X5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public String getUrl() {
        return current < 0 ? null : history.get(current);
    }

    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            Log.d("X5 WebView", "Script not run: " + url);
            return;
        }
        while (history.size() > current + 1) {
            history.remove(history.size() - 1);
        }
        history.add(url);
        current++;
        load(url);
    }

    private void load(final String url) {
        stopLoading();
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                pendingLoad = null;
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(WebView.this, 100);
                }
                if (client != null) {
                    client.onPageFinished(WebView.this, url);
                }
            }
        };
        // Unlike a real web view, no onPageStarted call or intermediate progress values come
        // before this single post.
        handler.post(pendingLoad);
    }

    public void stopLoading() {
        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public void goBack() {
        if (canGoBack()) {
            current--;
            load(history.get(current));
        }
    }

    /** Keeps only the current entry. */
    public void clearHistory() {
        if (current >= 0) {
            String url = history.get(current);
            history.clear();
            history.add(url);
            current = 0;
        }
    }

    /** The plain renderer keeps no cache. */
    public void clearCache(boolean includeDiskFiles) {
    }

    /** The plain renderer runs no script, so it has no timers. */
    public void pauseTimers() {
    }

    /** The plain renderer holds no page memory beyond its history. */
    public void freeMemory() {
    }

    public void destroy() {
        stopLoading();
        client = null;
        chromeClient = null;
        history.clear();
        current = -1;
    }
}
