/*
 * Tests the call keeper. While it is started, it floats each call that rings over the game as a
 * small window, and when it is stopped it offers a dialog listing the calls it recorded. Floats
 * sit on separate rows, at most four at a time: a new call takes the oldest float's row, or a row
 * freed by closing a float. Each test first clears the singletons and the float count, then uses
 * the shadow telephony manager to ring and the shadow window manager to find the floats.
 */
package com.tencent.tp.gamekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.tmgp.cf.AFMainActivity;
import com.tencent.tmgp.cf.TssGameKeeperAdapter;
import com.tencent.tmgp.cf.WeNZMessageHub;
import com.tencent.tp.gamekeeper.ui.CustomDialog;
import com.tencent.tp.gamekeeper.ui.Res;
import com.tencent.tp.gamekeeper.ui.WindowHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TssGameKeeperTest {
    /**
     * This is the activity whose telephony and window services ring() and floats() read, and each
     * test sets it before ringing.
     */
    private Activity game;

    @Before
    public void freshProcess() {
        // These statics would otherwise carry instances and the float count over from an earlier
        // test.
        ReflectionHelpers.setStaticField(TssGameKeeperAdapter.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(TssGameKeeper.class, "mThis", null);
        ReflectionHelpers.setStaticField(WindowHelper.class, "mThis", null);
        ReflectionHelpers.setStaticField(CustomDialog.class, "mCount", 0);
    }

    @After
    public void drawPendingWindows() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rings without running the main looper, so the floats' 10 s timers can't end them here. */
    private void ring(String number) {
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then going idle makes each call a single ring as the listener sees it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    private static String text(View v) {
        // TextViews are read depth first, each followed by ";", so a float reads as its title,
        // then a second, empty text.
        String s = v instanceof TextView ? ((TextView) v).getText() + ";" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** The floating windows, by their text. */
    private Map<String, View> floats() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        Map<String, View> floats = new LinkedHashMap<>();
        for (View v : wm.getViews()) {
            // Only windows of this type count, so other windows and dialogs are left out.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) {
                floats.put(text(v), v);
            }
        }
        return floats;
    }

    private static int row(View window) {
        // The layout y is the row a float occupies.
        return ((WindowManager.LayoutParams) window.getLayoutParams()).y;
    }

    @Test
    public void callsRingingInGameAreFloatedAndOfferedAfterStop() {
        ActivityController<AFMainActivity> activity = Robolectric.buildActivity(AFMainActivity.class).setup();
        game = activity.get();
        WeNZMessageHub.StartGameKeeper();
        // The first call rings while the game is in front, and the second while it is paused.
        ring("10086");
        activity.pause();
        ring("10010");
        activity.resume();
        WeNZMessageHub.StopGameKeeper();

        // Only the call that rang in front got a float.
        assertEquals("[10086 来电;;]", floats().keySet().toString());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer counts one call between the two reminder strings.
        assertEquals(Res.STR_REMIND_ONE + 1 + Res.STR_REMIND_TWO, shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String list = text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // Accepting the offer opens a list headed by the count and title, followed by the call
        // that rang in front.
        assertEquals("1" + Res.STR_RECORD_TITLE_TWO + ";;10086;", list.substring(0, list.indexOf("10086") + 6));
    }

    @Test
    public void recordsOnlyWhileStartedAndARestartClearsThem() {
        game = Robolectric.setupActivity(Activity.class);
        TssGameKeeperAdapter keeper = TssGameKeeperAdapter.getInstance();
        // Starting and stopping with no calls shows no dialog.
        keeper.Start(game);
        keeper.Stop(game);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Only the second ring falls between a start and a stop; the first comes before start and
        // the third after stop.
        ring("10086");
        keeper.Start(game);
        ring("10010");
        keeper.Stop(game);
        ring("95555");
        keeper.Stop(game);
        // After these calls and the repeated stop, two dialogs have been shown, and the offer
        // counts one call.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(Res.STR_REMIND_ONE + 1 + Res.STR_REMIND_TWO, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A new start clears the record, so stopping again adds no dialog.
        keeper.Start(game);
        keeper.Stop(game);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFloatDismissedTwiceFreesItsRowOnce() {
        game = Robolectric.setupActivity(Activity.class);
        CustomDialog one = new CustomDialog(game);
        CustomDialog two = new CustomDialog(game);
        one.show("10001", -1);
        two.show("10002", -1);
        // Dismissing twice must free the row only once, so the third float takes the freed row
        // while the first keeps its own.
        int second = row(floats().get("10002;;"));
        two.dismiss();
        two.dismiss();
        new CustomDialog(game).show("10003", -1);
        assertEquals("[10001;;, 10003;;]", floats().keySet().toString());
        assertEquals(second, row(floats().get("10003;;")));
    }

    @Test
    public void aRecreatedActivityTakesTheWindowsOver() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The window helper is first made for an activity that is then destroyed.
        WindowHelper.getInstance(first.get());
        first.pause().stop().destroy();
        game = Robolectric.setupActivity(Activity.class);
        // Asking with the new activity moves the helper over, so views it makes afterwards use the
        // new context.
        assertSame(game, WindowHelper.getInstance(game).getTitleView("2").getContext());
    }

    @Test
    public void fourFloatsAtMostTheOldestOrAClosedOneMakesRoom() {
        game = Robolectric.setupActivity(Activity.class);
        TssGameKeeper.getInstance().init(game, 1, true);
        for (int i = 1; i <= 4; i++) {
            ring("1000" + i);
        }
        Map<String, View> first = floats();
        // Four calls give four floats on four distinct rows.
        assertEquals(4, first.values().stream().map(v -> row(v)).distinct().count());

        // A fifth call pushes out the oldest float and reuses its row.
        ring("10005");
        Map<String, View> now = floats();
        assertEquals("[10002 来电;;, 10003 来电;;, 10004 来电;;, 10005 来电;;]", now.keySet().toString());
        assertEquals(row(first.get("10001 来电;;")), row(now.get("10005 来电;;")));

        ((ViewGroup) ((ViewGroup) ((ViewGroup) now.get("10003 来电;;")).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        ring("10006");
        now = floats();
        assertEquals(4, now.size());
        assertEquals(row(first.get("10003 来电;;")), row(now.get("10006 来电;;")));
    }
}
