/*
 * Robolectric tests for QQ quick login through WTLoginHelperAdapter. They use the activity act and
 * the text sink out from HubTestBase, where native callbacks appear as lines. askQQ installs a
 * fake QQ package, so StartQuickLogin starts its request activity for a result. answer feeds a
 * result back and drains the main looper, where the adapter handles it. Each test then checks the
 * UIN and tickets the adapter holds, and the LoginSuccess or LoginFailed lines written to out.
 */
package com.elriren.apollo.adapters.wtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.tmgp.cf.HubTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest extends HubTestBase {
    private final WTLoginHelperAdapter adapter = WTLoginHelperAdapter.GetInstance();

    @Before
    public void reset() {
        // The adapter is a shared singleton, so each test clears the ticket and UIN left by the
        // previous test.
        adapter.m_ST = null;
        adapter.m_UIN = "";
    }

    /** Installs QQ, starts quick login and returns QQ's request. */
    private Intent askQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(act.getPackageManager()).installPackage(qq);
        WTLoginHelperAdapter.StartQuickLogin();
        return shadowOf(act).getNextStartedActivityForResult().intent;
    }

    /** Delivers QQ's answer to the game activity, as Android does. */
    private void answer(Intent request, Intent data) {
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, data);
        // Idling the main looper runs the work the result posted, so the adapter's fields, logs
        // and out are final before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void qqAnswerSignsInWithIssuedTickets() {
        Intent request = askQQ();
        // Echoing the request's own appid marks the answer as meant for this game; the adapter is
        // then expected to hold UIN 10001, a 32-byte ST and a 16-byte STKey.
        answer(request, new Intent().putExtra("uin", 10001L).putExtra("appid", request.getLongExtra("appid", 0)));
        assertEquals("10001", adapter.m_UIN);
        assertEquals(32, adapter.m_ST.length);
        assertEquals(16, adapter.m_STKey.length);
        assertTrue(out.toString().contains("native WTLoginHelperAdapter.LoginSuccess uin 10001\n"));
    }

    @Test
    public void withoutQQLoginFailsAtOnce() {
        WTLoginHelperAdapter.StartQuickLogin();
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertNull(adapter.m_ST);
        assertTrue(out.toString().contains("native WTLoginHelperAdapter.LoginFailed\n"));
    }

    @Test
    public void qqAnswersWithoutSignInGetNoTicketsAndFail() {
        Intent request = askQQ();
        answer(request, null);
        assertTrue(logged("wlogin_sdk", "用户异常返回"));
        answer(request, new Intent());
        assertTrue(logged("wlogin_sdk", "快速登录失败"));
        // This assumes appid 1 is not the game's own, so the sign-in is refused and reported as
        // "Login failed" under the Apollo tag.
        answer(request, new Intent().putExtra("uin", 10001L).putExtra("appid", 1L));
        assertTrue(logged("Apollo", "title:Login failed"));
        assertNull(adapter.m_ST);
        assertEquals("", adapter.m_UIN);
        // a cancel, an answer without a uin and a sign-in for another app: native hears of each
        assertEquals(3, out.toString().split("native WTLoginHelperAdapter.LoginFailed\n", -1).length - 1);
    }
}
