/*
 * Exercises `WebViewHelper`, both directly and through `WebViewService` and its client
 * `WebViewServiceConnector`. `showUrl` calls are queued as `OpenUrlCommand`s that run when the
 * main looper idles, and `close` blanks the page. The helper injects a script that exposes the
 * `pandora` bridge into the page and adds a marker cookie. The service tests bind the connector to
 * a real service instance, then check that requests made before binding are held until it is bound
 * and that service-side events reach the listener. `uninitiated` destroys the WebView.
 */
package com.tencent.pandora.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {

    private static void idle() {
        // Runs everything posted to the main looper, which is where queued helper commands and
        // service messages execute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void open(WebViewHelper helper, String url) {
        // The arguments are width, height, left, top, URL, background colour and a flag; the
        // activity-mode test below confirms the order of width, height, left and top.
        helper.showUrl(100, 100, 0, 0, url, "#000000", true);
    }

    @Test
    public void commandQueueDiscardsReplacesAndWaitsForTheBlankPage() {
        WebViewHelper helper = new WebViewHelper(Robolectric.buildActivity(Activity.class).setup().get(), true);
        open(helper, "http://a/1");
        open(helper, "http://a/2");
        // A close issued before the looper runs discards the opens still waiting in the queue.
        helper.close();
        assertTrue(helper.commandQueue.isEmpty());
        open(helper, "http://a/3");
        open(helper, "http://a/4");
        // A second pending open replaces the first instead of joining it, so only a/4 remains.
        assertEquals(1, helper.commandQueue.size());
        assertEquals("http://a/4", ((OpenUrlCommand) helper.commandQueue.getFirst()).url);
        idle();
        assertEquals("http://a/4", helper.webView.getUrl());

        helper.close();
        open(helper, "http://a/5");
        // Closing loads about:blank at once, and the next open stays queued until the looper runs,
        // so a/5 does not race the blanking.
        assertEquals("about:blank", helper.webView.getUrl());
        assertEquals(1, helper.commandQueue.size());
        idle();
        assertEquals("http://a/5", helper.webView.getUrl());
    }

    @Test
    public void pageGetsTheBridgeWhileLoadingAndTheMarkerCookie() {
        // The cookie is set before the helper exists, to show that the helper's marker cookie is
        // added alongside it and does not replace it.
        CookieManager.getInstance().setCookie("qq.com", "uin=o10001");
        WebViewHelper helper = new WebViewHelper(Robolectric.buildActivity(Activity.class).setup().get(), true);
        helper.setInfo("{\"k\":1}");
        open(helper, "http://a/1");
        // Progress 50 stands for a page that is still loading, and the bridge script is already
        // sent at that point. This WebView logs scripts under the "X5 WebView" tag instead of
        // running them.
        helper.chromeClient.onProgressChanged(helper.webView, 50);
        String loaded = ShadowLog.getLogsForTag("X5 WebView").get(0).msg;
        assertTrue(loaded, loaded.startsWith("Script not run: javascript:(function(w) {w.pandora = {'info':{\"k\":1},"));
        String cookies = CookieManager.getInstance().getCookie("qq.com");
        assertTrue(cookies, cookies.contains("uin=o10001") && cookies.contains("GTS_PANDORA=1"));
    }

    @Test
    public void activityModeMovesAnOpenPage() {
        WebViewHelper helper = new WebViewHelper(Robolectric.buildActivity(Activity.class).setup().get(), false);
        helper.showUrl(100, 100, 0, 0, "http://a/1", "#000000", false);
        idle();
        // The page is moved without an idle in between, and the layout params must change at once
        // to 400x300 at left 10, top 20.
        helper.showUrl(400, 300, 10, 20, "http://a/2", "#000000", false);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) helper.webView.getLayoutParams();
        assertEquals("400x300+10+20", at.width + "x" + at.height + "+" + at.leftMargin + "+" + at.topMargin);
    }

    @Test
    public void uninitiatedWhileLoadingLetsTheNextPageOpen() {
        // Built from the application context, not from an activity.
        WebViewHelper helper = new WebViewHelper(RuntimeEnvironment.getApplication(), true);
        open(helper, "http://a/1");
        WebView first = helper.webView;
        // Tearing down while the first page is still queued or loading must not block later opens,
        // and the next open gets a fresh WebView.
        helper.uninitiated();
        open(helper, "http://a/2");
        idle();
        assertNotSame(first, helper.webView);
        assertEquals("http://a/2", helper.webView.getUrl());
    }

    @Test
    public void activityIgnoresAnUnknownFunkeyAndFinishesWithoutOne() {
        // `isShow` is static, so it is reset here in case another test left it set.
        WebViewActivity.isShow = false;
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.FUN_KEY, "bogus")).setup();
        assertFalse(web.get().isFinishing());
        // An intent without a funkey makes the activity finish, while the unknown funkey above was
        // ignored.
        web.newIntent(new Intent().putExtra(WebViewActivity.Obj_KEY, "Pandora"));
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
    }

    @Test
    public void serviceClientQueuesUntilBoundThenGetsTheEvents() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewService service = Robolectric.buildService(WebViewService.class).create().get();
        // Binding to this component now connects straight to the service instance built here, so
        // both ends run in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebViewService.class), service.onBind(null));
        final StringBuilder events = new StringBuilder();
        WebViewServiceConnector client = new WebViewServiceConnector(app);
        client.setListener(new WebViewEventListener() {
            public void onWebViewLoaded() { events.append("loaded;"); }
            public void onWebViewMessage(String message) { events.append(message).append(';'); }
            public void onLowMemory() { events.append("low memory;"); }
            public void onBackPress(boolean down) { events.append("back;"); }
        });
        client.initialize();
        client.showUrl(400, 300, 0, 0, "http://a/s", "#ffffff", true);
        // The client stays unbound until the looper runs, so `showUrl` is held until then and
        // delivered afterwards, which produces "loaded;".
        assertFalse(client.isBound());
        idle();
        assertTrue(client.isBound());
        assertEquals("loaded;", events.toString());
        service.onLowMemory();
        // A JS prompt from the page is expected to reach the listener as a message carrying the
        // prompt text.
        service.webViewHelper.chromeClient.onJsPrompt(null, "http://a/s", "{\"m\":1}", "", new com.tencent.smtt.export.external.interfaces.JsPromptResult());
        idle();
        assertEquals("loaded;low memory;{\"m\":1};", events.toString());

        client.close();
        idle();
        assertEquals("about:blank", service.webViewHelper.webView.getUrl());
        client.uninitiated();
        idle();
        assertNull(service.webViewHelper.webView);
        assertFalse(client.isBound());
    }

    @Test
    public void serviceAnswersIfShownAndTeardownBeforeBindingUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewService service = Robolectric.buildService(WebViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebViewService.class), service.onBind(null));
        final List<Message> answers = new ArrayList<>();
        Message ask = Message.obtain(null, WebViewService.MSG_IS_SHOW);
        // `Message.obtain(m)` keeps a copy, because the looper recycles a message once its handler
        // returns.
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> answers.add(Message.obtain(m))));
        service.mMessenger.send(ask);
        idle();
        assertEquals(1, answers.size());
        assertEquals(WebViewServiceConnector.MSG_IS_SHOW, answers.get(0).what);
        // The default of true means the assertion passes only if the reply actually carries
        // `isShow` as false.
        assertFalse(answers.get(0).getData().getBoolean("isShow", true));

        WebViewServiceConnector client = new WebViewServiceConnector(app);
        client.showUrl(400, 300, 0, 0, "http://a/s", "#ffffff", true);
        // Tearing down before the bind completes must still unbind and leave the service without a
        // WebView.
        client.uninitiated();
        idle();
        assertFalse(client.isBound());
        assertNull(service.webViewHelper.webView);
    }
}
