/*
 * Drives the real launch path under Robolectric. The permission-grant launcher shows a dialog,
 * requests permissions that include the camera, and, once all of them come back granted, starts
 * the game activity and finishes itself. The game is then built from the very intent the launcher
 * fired, so the test also covers what that intent carries. The asserts check that the game
 * registered itself with the Unity player and the message hub, and that manifest metadata can be
 * read.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tencent.imsdk.android.tools.PermissionGrantActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void grantedLaunchStartsTheGameWithTheBridgesSetUp() {
        PermissionGrantActivity launcher = Robolectric.buildActivity(PermissionGrantActivity.class).setup().get();
        // Accepting the launcher's dialog is what leads to the permission request, and idling the
        // main looper lets any posted work run before the request is read back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.CAMERA"));

        // Granting at the shadow application first keeps later permission checks in step with the
        // all-granted result array handed to the callback.
        shadowOf(launcher.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AFMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Building from next rather than a bare intent means anything the launcher put into the
        // intent reaches the game.
        AFMainActivity game = Robolectric.buildActivity(AFMainActivity.class, next).setup().get();
        assertSame(game, UnityPlayer.currentActivity);
        assertSame(game, WeNZMessageHub.sInstance.mCurrentActivity);
        assertEquals("1106087245", ConfigSetting.GetConfigMetaDataQQAppId());
    }
}
