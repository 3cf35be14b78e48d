// Stand-in for the X5 web view's chrome client (com.tencent.smtt.sdk.WebChromeClient): the
// callbacks the web view makes, doing nothing unless overridden.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** Returns false: the web view shows its own prompt dialog. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }
}
