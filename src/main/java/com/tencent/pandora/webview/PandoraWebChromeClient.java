/*
 * Connects page JavaScript to the host. Once a load passes 25 percent, it injects a window.pandora
 * object holding the info string and a sendMessage function that calls prompt, and onJsPrompt
 * hands each prompt text to the listener. Messages go the other way through writeMessage, which
 * runs the page's pandora.onMessage with the parsed text. jsLoaded is shared state that makes the
 * injection happen once per load, and reset clears it.
 */
package com.tencent.pandora.webview;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class PandoraWebChromeClient extends WebChromeClient {
    boolean jsLoaded = false;
    WebViewEventListener listener;
    /**
     * Inserted into the script unquoted, so it must be a JavaScript expression; the default is an
     * empty string literal.
     */
    String initialInfo = "\"\"";

    public void setInitialInfo(String info) {
        initialInfo = info;
    }

    public void setListener(WebViewEventListener listener)
    {
        this.listener = listener;
    }

    public PandoraWebChromeClient(){

    }

    public PandoraWebChromeClient(String info, WebViewEventListener listener){
        this.initialInfo = info;
        this.listener = listener;
        Logger.d("Pandora WebView", "Initialize info(1)  " + initialInfo);
        Logger.d("Pandora WebView", "Initialize info(2) " + info);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress at or below 25 marks a new load, so the next callback above 25 injects again;
        // for example, progress 10, 30, 60 injects once, at 30.
        if (newProgress <= 25) {
            jsLoaded = false;
        }
        else {
            if (!jsLoaded) {
                // Loaded here so the page has the bridge while it loads; WebViewHelper's
                // onPageFinished injects the same info again.
                String injection = getInitialInjectString(initialInfo);
                view.loadUrl(injection);
                Logger.d("Pandora WebView", "Pandora Injected: " + injection);
                jsLoaded = true;
            }
        }
        Logger.d("Pandora WebView", "On Progress Changed " + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (listener != null) {
            Logger.d("Pandora WebView", "On JS Prompt " + message);
            listener.onWebViewMessage(message);
        }
        else {
            Logger.d("Pandora WebView", "Listener is null, can't send message");
        }
        // Answering the prompt with "{}" and returning true marks it handled, so no native prompt
        // dialog is shown.
        result.confirm("{}");
        return true;
    }

    public void reset() {
        jsLoaded = false;
    }

    /*
    * Pandora related JavaScript Codes
    * */
    public static final String INITIAL_INJECT_STRING = "javascript:(function(w) {w.pandora = {'info':%s,'sendMessage':function(m) {prompt(JSON.stringify(m));},'onMessage':null};})(window);";
    /**
     * Calls the page's PandoraInitialized function only if it is defined.
     */
    public static final String ON_FINISH_INJECT_STRING = "javascript:(function(w){if(typeof(PandoraInitialized)==='function'){PandoraInitialized();}})(window)";
    public static final String ON_MESSAGE_INJECT_STRING = "javascript:(function(w){if(w.pandora.onMessage){w.pandora.onMessage(JSON.parse('%s'));}})(window);";

    private String getInitialInjectString(String info) {
        return String.format(INITIAL_INJECT_STRING, info);
    }

    private static String getOnMessageString(String message) {
        return String.format(ON_MESSAGE_INJECT_STRING, escapeJsString(message));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void writeMessage(WebView webview, String message) {
        Logger.d("Pandora WebView", "message: " + message);
        if(webview == null)
            return;

        webview.loadUrl(getOnMessageString(message));
    }

}
