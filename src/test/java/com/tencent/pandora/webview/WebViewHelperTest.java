package com.tencent.pandora.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void open(WebViewHelper helper, String url) {
        helper.showUrl(100, 100, 0, 0, url, "#000000", true);
    }

    @Test
    public void commandQueueDiscardsReplacesAndWaitsForTheBlankPage() {
        WebViewHelper helper = new WebViewHelper(Robolectric.buildActivity(Activity.class).setup().get(), true);
        open(helper, "http://a/1");
        open(helper, "http://a/2");
        helper.close();
        assertTrue(helper.commandQueue.isEmpty());
        open(helper, "http://a/3");
        open(helper, "http://a/4");
        assertEquals(1, helper.commandQueue.size());
        assertEquals("http://a/4", ((OpenUrlCommand) helper.commandQueue.getFirst()).url);
        idle();
        assertEquals("http://a/4", helper.webView.getUrl());

        helper.close();
        open(helper, "http://a/5");
        assertEquals("about:blank", helper.webView.getUrl());
        assertEquals(1, helper.commandQueue.size());
        idle();
        assertEquals("http://a/5", helper.webView.getUrl());
    }

    @Test
    public void activityIgnoresAnUnknownFunkeyAndFinishesWithoutOne() {
        WebViewActivity.isShow = false;
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.FUN_KEY, "bogus")).setup();
        assertFalse(web.get().isFinishing());
        web.newIntent(new Intent().putExtra(WebViewActivity.Obj_KEY, "Pandora"));
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
    }

    @Test
    public void serviceClientQueuesUntilBoundThenGetsTheEvents() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewService service = Robolectric.buildService(WebViewService.class).create().get();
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
        assertFalse(client.isBound());
        idle();
        assertTrue(client.isBound());
        assertEquals("loaded;", events.toString());
        service.onLowMemory();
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
}
