/*
 * Robolectric tests for the Firebase push path. One test drives WeNZMessageHub.SetOpenIdToXG from
 * a started AFMainActivity and reads the RegisterXGPush log lines. The other tests call
 * FirebasePush.setTags and deleteTags directly. Every listener callback is appended to results in
 * arrival order, and codes() reduces them to return codes for comparison. Topic changes are
 * checked through the last log line under the FirebaseMessaging tag.
 */
package com.tencent.imsdk.android.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.tmgp.cf.AFMainActivity;
import com.tencent.tmgp.cf.WeNZMessageHub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest
{
    private final List<IMSDKResult> results = new ArrayList<IMSDKResult>();
    private final IMSDKResultListener<IMSDKResult> listener = new IMSDKResultListener<IMSDKResult>()
    {
        @Override
        public void onResult(IMSDKResult result)
        {
            results.add(result);
        }
    };

    @Test
    public void setOpenIdRegistersPushThenReusesTheAppWithItsToken()
    {
        Robolectric.buildActivity(AFMainActivity.class).setup();
        // The first call runs before any token exists, so its log is expected to carry a null
        // token; idling lets the token arrive, and the second call with the same openid logs that
        // token.
        WeNZMessageHub.SetOpenIdToXG("1A2B3C");
        shadowOf(Looper.getMainLooper()).idle();
        WeNZMessageHub.SetOpenIdToXG("1A2B3C");

        // The named app "IMSDK" must exist by now; its token is the one the second log line is
        // expected to carry.
        String token = FirebaseInstanceId.getInstance(FirebaseApp.getInstance("IMSDK")).getToken();
        assertNotNull(token);
        List<String> told = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AFMainActivity"))
        {
            if (item.msg.startsWith("RegisterXGPush 1A2B3C"))
            {
                // Keeps only the JSON payload, from the first brace on, and drops the openid
                // prefix.
                told.add(item.msg.substring(item.msg.indexOf("{")));
            }
        }
        assertEquals(Arrays.asList("{\"token\":null}", "{\"token\":\"" + token + "\"}"), told);
    }

    @Test
    public void tagsBeforeTheTokenGive9999ThenAreSubscribedAndDeleted()
    {
        FirebasePush push = new FirebasePush(RuntimeEnvironment.getApplication());
        // Before the looper runs there is no token yet, which is expected to give 9999; after the
        // idle, the next setTags and deleteTags each answer 1.
        push.setTags(Arrays.asList("news", "events"), listener);
        shadowOf(Looper.getMainLooper()).idle();
        push.setTags(Arrays.asList("news", "events"), listener);
        push.deleteTags(Arrays.asList("news"), listener);

        assertEquals(Arrays.asList(9999, 1, 1), codes());
        List<ShadowLog.LogItem> topics = ShadowLog.getLogsForTag("FirebaseMessaging");
        // After news and events are subscribed and news is deleted, events is the only topic left.
        assertEquals("unsubscribed from news, topics [events]", topics.get(topics.size() - 1).msg);
    }

    @Test
    public void malformedTagOrEmptyListGive11()
    {
        FirebasePush push = new FirebasePush(RuntimeEnvironment.getApplication());
        // The malformed tag makes setTags answer 11, yet the last FirebaseMessaging line still
        // shows news subscribed, so a valid tag in the same list is applied.
        push.setTags(Arrays.asList("news", "bad tag!"), listener);
        push.deleteTags(Collections.<String>emptyList(), listener);

        assertEquals(Arrays.asList(11, 11), codes());
        // Index 1 is deleteTags' answer to the empty list, because results keep call order.
        assertEquals("tags should not empty or null", results.get(1).imsdkRetMsg);
        List<ShadowLog.LogItem> topics = ShadowLog.getLogsForTag("FirebaseMessaging");
        assertEquals("subscribed to news, topics [news]", topics.get(topics.size() - 1).msg);
    }

    private List<Integer> codes()
    {
        List<Integer> codes = new ArrayList<Integer>();
        for (IMSDKResult result : results)
        {
            codes.add(result.imsdkRetCode);
        }
        return codes;
    }
}
