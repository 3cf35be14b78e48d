package com.tencent.pandora.webview.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.pandora.webview.WebViewActivity;
import com.tencent.pandora.webview.WebViewProxyActivity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmgp.cf.HubTestBase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WebViewUnityBridgeTest extends HubTestBase {
    @Before
    public void reset() {
        WebViewUnityBridge.helper = null;
        WebViewUnityBridge.setGameObjectName("Pandora");
    }

    /** The scripts the page was given (the stand-in renderer logs them). */
    private static String scripts() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("X5 WebView")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private static void showUrl(String url) {
        WebViewUnityBridge.showUrl(300, 200, 10, 20, url, "#ff0000", true);
    }

    @Test
    public void inProcessWebViewOpensMessagesAndClosesThePage() {
        WebViewUnityBridge.setUseActivity(false);
        WebViewUnityBridge.initialize();
        WebViewUnityBridge.setInfo("{\"id\":1}");
        showUrl("http://a/1");
        showUrl("http://a/2");
        idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
        WebView page = (WebView) views.get(views.size() - 1);
        assertEquals("http://a/2", page.getUrl());
        assertTrue(WebViewUnityBridge.isShow());
        assertTrue(out.toString().contains("UnitySendMessage Pandora OnPageLoaded \n"));
        assertTrue(scripts().contains("w.pandora = {'info':{\"id\":1},"));

        WebViewUnityBridge.writeMessage("{\"a\":1}");
        WebViewUnityBridge.goBack();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(scripts().contains("w.pandora.onMessage(JSON.parse('{\\u0022a\\u0022:1}'))"));
        assertTrue(out.toString().contains("UnitySendMessage Pandora OnBackPress 1\n"));
        assertEquals("http://a/2", page.getUrl());

        WebViewUnityBridge.close();
        idle();
        assertEquals("about:blank", page.getUrl());
        assertFalse(page.isAttachedToWindow());
        WebViewUnityBridge.uninitiated();
        idle();
        assertFalse(WebViewUnityBridge.isShow());
    }

    @Test
    public void activityWebViewIsDrivenByIntentsAndReportsThroughTheProxy() {
        WebViewActivity.isShow = false;
        WebViewUnityBridge.setUseActivity(true);
        WebViewUnityBridge.initialize();
        WebViewUnityBridge.setInfo("{\"id\":2}");
        showUrl("http://a/1");
        idle();
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        idle();
        Robolectric.buildActivity(WebViewProxyActivity.class, shadowOf(act).getNextStartedActivity()).setup();
        assertTrue(out.toString().contains("UnitySendMessage Pandora OnPageLoaded \n"));
        assertTrue(scripts().contains("w.pandora = {'info':{\"id\":2},"));

        showUrl("http://a/2");
        web.newIntent(shadowOf(act).getNextStartedActivity());
        idle();
        ViewGroup content = web.get().findViewById(android.R.id.content);
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("http://a/2", page.getUrl());
        WebViewUnityBridge.writeMessage("{\"a\":2}");
        web.newIntent(shadowOf(act).getNextStartedActivity());
        WebViewUnityBridge.goBack();
        web.newIntent(shadowOf(act).getNextStartedActivity());
        assertTrue(scripts().contains("w.pandora.onMessage(JSON.parse('{\\u0022a\\u0022:2}'))"));

        WebViewUnityBridge.close();
        web.newIntent(shadowOf(act).getNextStartedActivity());
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        WebViewUnityBridge.uninitiated();
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
