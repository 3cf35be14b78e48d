/*
 * Forwards the funkey and message extras of its starting intent as a Unity message to the game
 * object named in WebViewUnityBridge, then finishes at once. The message goes out only when both
 * the object name and funkey are non-empty; a missing message is sent as null.
 */
package com.tencent.pandora.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.pandora.webview.unity.WebViewUnityBridge;
import com.unity3d.player.UnityPlayer;

public class WebViewProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=null;
        try
        {
            if (!isFinishing()) {
                Intent intent = getIntent();
                if (intent!=null)
                {
                    bundle = intent.getExtras();
                    parseIntent(bundle);
                    // finish runs only when an intent is present; with no intent the Activity
                    // stays open until back is pressed.
                    finish();
                }

            }
        }
        catch (Exception Ex)
        {
            Ex.printStackTrace();
        }
    }

    private void parseIntent(Bundle b)
    {
        if (b!=null)
        {
            Log.d("WebViewProxyActivity","on parseIntent !");
            String funkey = b.getString("funkey");
            String msg = b.getString("message");
            if (!Utils.isNullOrEmpty(WebViewUnityBridge.gameObjectName)
                    && !Utils.isNullOrEmpty(funkey))
            {
                UnityPlayer.UnitySendMessage(WebViewUnityBridge.gameObjectName, funkey, msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the Activity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
