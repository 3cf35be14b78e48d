/*
 * Checks the Unity-facing calls of `WeNZMessageHub` against the game activity: the loading
 * animation, screen brightness, saving screenshots to the album, delayed notifications and the
 * browser-update intents. Calls that touch views take effect only after the main looper idles.
 * Results reach Unity as messages that `told()` returns, and each test starts from the shared
 * state of `HubTestBase`.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AFMainActivityTest extends HubTestBase {

    /**
     * Searches depth-first for the first view whose background is an `AnimationDrawable`, and
     * returns null if the tree has none. This lets the test find the loading animation without
     * knowing its view id.
     */
    private static View animated(View v) {
        if (v.getBackground() instanceof AnimationDrawable) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = animated(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void loadingAnimOverGameView() {
        assertEquals("true", WeNZMessageHub.ShowLoadingAnim());
        idle();
        View anim = animated(act.getWindow().getDecorView());
        assertTrue(anim.isShown());
        assertTrue(((AnimationDrawable) anim.getBackground()).isRunning());
        assertEquals("true", WeNZMessageHub.HideLoadingAnim());
        idle();
        // Hiding removes the animated view from the tree, not just stopping it.
        assertNull(animated(act.getWindow().getDecorView()));
    }

    @Test
    public void brightness() {
        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        assertEquals(200, WeNZMessageHub.GetBrightness());
        assertTrue(WeNZMessageHub.SetBrightness(51));
        idle();
        // A brightness of 51 on the 0 to 255 scale becomes 51 / 255 = 0.2 in the window
        // attributes.
        assertEquals(0.2f, act.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void screenshotIntoAlbum() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        WeNZMessageHub.sInstance.mCurrentActivity = null;   // no game activity yet
        // With no current activity the save is expected to fail, which gives the leading
        // "Screenshot_NO".
        WeNZMessageHub.SaveImageIntoAlbum(png.toByteArray());
        WeNZMessageHub.sInstance.mCurrentActivity = act;
        WeNZMessageHub.SaveImageIntoAlbum(png.toByteArray());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file in the public Pictures directory must hold exactly the PNG bytes that were
        // passed in.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(pictures.listFiles()[0].toPath()));
        WeNZMessageHub.SaveImageIntoAlbum2(png.toByteArray());
        // A null image makes the second variant answer "Screenshot_NO".
        WeNZMessageHub.SaveImageIntoAlbum2(null);
        assertEquals("Screenshot_NO\nScreenshot_YES\nScreenshot_YES\nScreenshot_NO\n", told());
    }

    @Test
    public void notificationsAfterDelayUnlessRemoved() {
        ShadowAlarmManager alarms = shadowOf(act.getSystemService(AlarmManager.class));
        ShadowNotificationManager nm = shadowOf(act.getSystemService(NotificationManager.class));
        long now = System.currentTimeMillis();
        // The delay is in seconds, so 60 schedules an alarm about 60000 ms later, within the 100
        // ms tolerance checked below.
        int energy = WeNZMessageHub.addNotification("Energy is full", 60);
        int raid = WeNZMessageHub.addNotification("Raid starts", 120);
        WeNZMessageHub.addNotification("Daily gift", 180);
        WeNZMessageHub.RemoveNotification(raid);
        // Three notifications were added and one removed, so two alarms remain.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60000, first.getTriggerAtMs(), 100);
        alarms.fireAlarm(first);
        idle();
        assertEquals("Energy is full", nm.getNotification(energy).extras.getString(Notification.EXTRA_TEXT));
        WeNZMessageHub.RemoveAllNotifications();
        // Removing all clears both the notification already shown and the alarm still pending.
        assertEquals(0, nm.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void qqBrowserUpdate() {
        // The check fails until the browser package is installed.
        assertFalse(WeNZMessageHub.CheckQBrowserUpdateValid());
        PackageInfo qb = new PackageInfo();
        qb.packageName = "com.tencent.mtt";
        shadowOf(act.getPackageManager()).installPackage(qb);
        assertTrue(WeNZMessageHub.CheckQBrowserUpdateValid());
        WeNZMessageHub.DownloadQBrowser();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tencent.mtt", store.getDataString());
        WeNZMessageHub.UpdateViaQBrowser();
        Intent update = shadowOf(act).getNextStartedActivity();
        assertEquals("market://details?id=com.tencent.tmgp.cfmnac", update.getDataString());
        // The game's store page is opened in the browser package itself, because the intent names
        // that package.
        assertEquals("com.tencent.mtt", update.getPackage());
    }
}
