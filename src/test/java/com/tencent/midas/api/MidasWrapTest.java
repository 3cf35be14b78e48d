/*
 * Checks the JSON that Unity receives at the end of a payment. The helper `pay` clears the
 * captured output, launches a payment through `MidasWrap`, checks the message header and returns
 * only its trailing `"result"` member. Each test queues an answer code with
 * `answerNextPaymentWith` where it needs one, then compares the result word that is passed on.
 */
package com.tencent.midas.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.pandora.MidasWrap;
import com.tencent.tmgp.cf.HubTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidasWrapTest extends HubTestBase {

    /** Pays with that openKey and returns the result Unity was sent. */
    private String pay(String openKey) {
        // Clearing first means `told` holds only this payment's message, so the prefix check and
        // `lastIndexOf` cannot match an earlier payment.
        out.reset();
        MidasWrap.launchPay(act, "test", "1450000001", "OPENID", openKey, "openid", "kp_actoken", "1",
                "android_qq", "PFKEY", "http://127.0.0.1/token", "GameClient", "OnPayResult");
        String told = out.toString().trim();
        assertTrue(told, told.startsWith("UnitySendMessage GameClient OnPayResult {\"context\":{\"offerId\":\"1450000001\""));
        // Taking the last `"result":` keeps the comparison independent of everything the context
        // object carries before it.
        return told.substring(told.lastIndexOf("\"result\":"));
    }

    @Test
    public void unpaidBillingReachesUnityAsFail() {
        // No answer code is queued here, and the payment is expected to end as "fail".
        assertEquals("\"result\":\"fail\"}", pay("OPENKEY"));
    }

    @Test
    public void resultCodesAndMissingLoginMapToTheirResults() {
        APMidasPayAPI.answerNextPaymentWith(0);
        assertEquals("\"result\":\"success\"}", pay("OPENKEY"));
        // The code is queued again before each payment, because each `pay` call consumes one
        // queued answer.
        APMidasPayAPI.answerNextPaymentWith(2);
        assertEquals("\"result\":\"cancel\"}", pay("OPENKEY"));
        APMidasPayAPI.answerNextPaymentWith(0);
        // An empty openKey turns an otherwise successful code 0 into "expire".
        assertEquals("\"result\":\"expire\"}", pay(""));
    }
}
