/*
 * Tests the hub's static permission helpers against the activity from HubTestBase, whose shadow
 * records requests and whose application decides grants. As these asserts expect, CheckCamera
 * answers 2 when it sends a request, 0 when the permission is refused and no request is made, and
 * 1 when the permission is granted and a camera exists. CheckAndRequestPermissions answers 2 when
 * it sends a request, 1 while a request or its tips are pending, and 0 once the permission is
 * granted.
 */
package com.tencent.tmgp.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends HubTestBase {
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    @Test
    public void cameraCheck() {
        ShadowApplication app = shadowOf(act.getApplication());
        app.denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, asking with true sends a request for it and answers 2.
        assertEquals(2, WeNZMessageHub.CheckCamera(true));
        assertEquals(Manifest.permission.CAMERA, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, WeNZMessageHub.CheckCamera(false));   // refused for good: not asked again
        app.grantPermissions(Manifest.permission.CAMERA);
        // A camera info is registered before 1 is expected, so the granted case is tested on a
        // device that has a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(1, WeNZMessageHub.CheckCamera(false));
    }

    @Test
    public void permissionRequestAndDenialTips() {
        // The waiting flag is static, so clearing it lets the first call send a request.
        WeNZMessageHub.MY_PERMISSIONS_REQUEST_WAITING_CALLBACK = false;
        assertEquals(2, WeNZMessageHub.CheckAndRequestPermissions(CONTACTS, "Contacts find your friends."));
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(CONTACTS, req.requestedPermissions[0]);
        // A second call while the first request is outstanding answers 1, and no new request is
        // expected.
        assertEquals(1, WeNZMessageHub.CheckAndRequestPermissions(CONTACTS, "Contacts find your friends."));
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial tips are delayed: at 449 ms no dialog exists, and one more millisecond, 450
        // ms in all, brings up the dialog with the text passed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(449));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contacts find your friends.", shadowOf(tips).getMessage());
        assertEquals(1, WeNZMessageHub.CheckAndRequestPermissions(CONTACTS, "Contacts find your friends."));
        // Once the tips are accepted and the looper runs, the next check answers 2 again, as it
        // did for the first request.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, WeNZMessageHub.CheckAndRequestPermissions(CONTACTS, "Contacts find your friends."));
        shadowOf(act.getApplication()).grantPermissions(CONTACTS);
        // A granted result answers 0 and leaves the waiting flag cleared.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, WeNZMessageHub.CheckAndRequestPermissions(CONTACTS, "Contacts find your friends."));
        assertFalse(WeNZMessageHub.MY_PERMISSIONS_REQUEST_WAITING_CALLBACK);
    }
}
