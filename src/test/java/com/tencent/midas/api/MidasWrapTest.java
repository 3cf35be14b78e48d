package com.tencent.midas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.pandora.MidasWrap;
import com.tencent.tmgp.cf.AFMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidasWrapTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream sysOut;
    private Activity game;

    @Before
    public void startGame() {
        sysOut = System.out;
        System.setOut(new PrintStream(out, true));
        game = Robolectric.buildActivity(AFMainActivity.class).setup().get();
    }

    @After
    public void restoreOut() {
        System.setOut(sysOut);
    }

    /** Pays with that openKey and returns the result Unity was sent. */
    private String pay(String openKey) {
        out.reset();
        MidasWrap.launchPay(game, "test", "1450000001", "OPENID", openKey, "openid", "kp_actoken", "1",
                "android_qq", "PFKEY", "http://127.0.0.1/token", "GameClient", "OnPayResult");
        String told = out.toString().trim();
        assertTrue(told, told.startsWith("UnitySendMessage GameClient OnPayResult {\"context\":{\"offerId\":\"1450000001\""));
        return told.substring(told.lastIndexOf("\"result\":"));
    }

    @Test
    public void unpaidBillingReachesUnityAsFail() {
        assertEquals("\"result\":\"fail\"}", pay("OPENKEY"));
    }

    @Test
    public void resultCodesAndMissingLoginMapToTheirResults() {
        APMidasPayAPI.answerNextPaymentWith(0);
        assertEquals("\"result\":\"success\"}", pay("OPENKEY"));
        APMidasPayAPI.answerNextPaymentWith(2);
        assertEquals("\"result\":\"cancel\"}", pay("OPENKEY"));
        APMidasPayAPI.answerNextPaymentWith(0);
        assertEquals("\"result\":\"expire\"}", pay(""));
    }
}
