/*
 * Robolectric tests of the permission flow in PermissionGrantActivity. launch grants every
 * manifest Android permission except the kept ones, starts the activity and accepts its first
 * warning. deny answers the latest system request with denials and sets, for each permission,
 * whether the system still shows a rationale. click presses a button on the newest dialog and
 * drains the main looper. The tests follow which warning string the newest AlertDialog shows,
 * whether a fresh request is made, and when AFMainActivity starts instead. The rationale map is
 * cleared before and after each test so one test's state cannot reach the next.
 */
package com.tencent.imsdk.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.tencent.tmgp.cf.AFMainActivity;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PermissionGrantActivityTest {
	private static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA};
	private final Application app = RuntimeEnvironment.getApplication();

	/** The rationale states the activity keeps in memory: a new process starts without them. */
	@Before
	@After
	public void newProcess() throws Exception {
		// Reflection reaches the private static map; clearing it acts like a process restart, and
		// rationaleStateIsKeptAcrossRuns expects the activity to recover its state after this
		// clear.
		Field states = PermissionGrantActivity.class.getDeclaredField("mPermsStateMap");
		states.setAccessible(true);
		((Map<?, ?>) states.get(null)).clear();
	}

	@Test
	public void deniedOnceThenForGoodLeadsThroughSettings() {
		PermissionGrantActivity act = launch(ASKED);
		// launch left exactly the permissions in ASKED ungranted, so the first request must name
		// both.
		ShadowActivity.PermissionsRequest first = shadowOf(act).getLastRequestedPermission();
		// Only the manifest's Android permissions not yet granted count as denied.
		assertArrayEquals(ASKED, first.requestedPermissions);

		// A denial that still shows a rationale brings back the ordinary grant warning and leaves
		// the activity open; OK then makes a new request object.
		deny(act, true);
		assertEquals(string("itop_permission_grant_warning"), dialogMessage());
		assertFalse(act.isFinishing());
		click(DialogInterface.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(act).getLastRequestedPermission());

		// A denial with no rationale after one was shown counts as denied for good: the
		// always-denied warning appears, and its OK is expected to lead through settings and back
		// to the grant warning; once everything is granted, OK starts the game.
		deny(act, false);
		assertEquals(string("itop_always_denied_warning"), dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string("itop_permission_grant_warning"), dialogMessage());
		shadowOf(app).grantPermissions(ASKED);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AFMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaterPermissionDeniedForGoodLeadsToSettings() {
		PermissionGrantActivity act = launch(ASKED);
		// Here camera gets a rationale and contacts does not; the next denial flips both, and the
		// camera's change from rationale to none is what the always-denied warning is expected to
		// follow.
		deny(act, false, true);
		click(DialogInterface.BUTTON_POSITIVE);
		// contacts still shows a rationale, the camera no longer does
		deny(act, true, false);
		assertEquals(string("itop_always_denied_warning"), dialogMessage());
	}

	@Test
	public void deniedChosenPermissionsAreAskedAgainAlone() {
		PermissionGrantActivity act = launch(ASKED);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putBoolean("IMSDK_SHOW_PERMISSION_WARNING_AGAIN", false);
		// Asks for CAMERA alone with an empty callback; after the denial, the repeated request
		// must list only CAMERA and not the whole ASKED set.
		act.requestPermsWithDialog(result -> { }, Manifest.permission.CAMERA);
		click(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest first = shadowOf(act).getLastRequestedPermission();
		deny(act, true);
		assertNotSame(first, shadowOf(act).getLastRequestedPermission());
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void rationaleStateIsKeptAcrossRuns() throws Exception {
		// The first run records a rationale; after the clear, launch sets it to false, which the
		// activity is expected to treat as denied for good at once, with no new system request.
		deny(launch(ASKED), true);
		newProcess();
		PermissionGrantActivity again = launch(ASKED);
		assertNull(shadowOf(again).getLastRequestedPermission());
		assertEquals(string("itop_always_denied_warning"), dialogMessage());
	}

	@Test
	public void grantedAndroidPermissionsStartTheGameAtOnce() {
		// With nothing kept, every android.permission. entry is granted, so no dialog is shown and
		// the game starts.
		grantAllBut();
		PermissionGrantActivity act = Robolectric.buildActivity(PermissionGrantActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(AFMainActivity.class.getName(), next.getComponent().getClassName());
		// The mask checks that both flags are set while ignoring any other flags on the intent.
		int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(reuse, next.getFlags() & reuse);
		assertTrue(act.isFinishing());
	}

	@Test
	public void cancelQuits() {
		Robolectric.buildActivity(PermissionGrantActivity.class).setup();
		// This SecurityManager allows everything but turns System.exit into an exception, so the
		// test JVM survives and the exit status can be read; finally removes it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(DialogInterface.BUTTON_NEGATIVE);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Cancel is expected both to exit with status 1 and to kill the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private void grantAllBut(String... kept) {
		try {
			for (String perm : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
				// Only platform permissions are granted; other manifest entries stay as they are.
				if (perm.startsWith("android.permission.") && !Arrays.asList(kept).contains(perm)) {
					shadowOf(app).grantPermissions(perm);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches with all but the given permissions granted and answers the warning with OK. */
	private PermissionGrantActivity launch(String... kept) {
		grantAllBut(kept);
		for (String perm : kept) {
			// Kept permissions start with no rationale, as on a first request.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
		}
		PermissionGrantActivity act = Robolectric.buildActivity(PermissionGrantActivity.class).setup().get();
		click(DialogInterface.BUTTON_POSITIVE);
		return act;
	}

	/**
	 * The user denies the last request; the system then asks for a rationale unless denied for good
	 * (one flag for all, or one for each permission).
	 */
	private void deny(PermissionGrantActivity act, boolean... rationale) {
		ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
		for (int i = 0; i < request.requestedPermissions.length; i++) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i],
					rationale[Math.min(i, rationale.length - 1)]);
		}
		int[] denied = new int[request.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// The denials go straight to the activity, as the system would deliver them, and the
		// looper is then drained so any dialog the activity posts exists before the assertions.
		act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(int button) {
		// This always acts on the newest dialog, so calls must follow the order in which dialogs
		// appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	private String string(String name) {
		// The string is looked up by resource name at run time, so the expected text is whatever
		// the app's resources hold.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}
}
