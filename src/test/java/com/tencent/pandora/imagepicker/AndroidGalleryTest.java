/*
 * Drives the image-picking flow that Unity starts with `OpenGallery` and checks that Unity gets
 * exactly one answer per opening. `open` builds the proxy activity from the intent started by the
 * game activity. `pickAnImage` answers the album request with an image URI and returns the crop
 * request that follows. Answers appear in the captured output as `OnNativeMsgRecv` messages to the
 * callback object, and each is checked only after the picker has been destroyed.
 */
package com.tencent.pandora.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tmgp.cf.HubTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidGalleryTest extends HubTestBase {

    /** Unity opens the gallery; returns the picker, which has asked for an album image. */
    private ActivityController<UnityProxyActivity> open(String callback) {
        out.reset();
        // 128 and 96 come back as the crop's `outputX` and `outputY`, which the first test checks.
        AndroidGallery.OpenGallery(callback, 128, 96);
        // `setup()` takes the activity through creation and resume, and that is when it issues its
        // album request.
        return Robolectric.buildActivity(UnityProxyActivity.class, shadowOf(act).getNextStartedActivity()).setup();
    }

    private static Intent pickAnImage(ShadowActivity picker) {
        Intent pick = picker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned intent carries only a content URI, standing in for the image the user
        // chose.
        picker.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Answering the pick makes the picker start a second request for a result, which is the
        // crop.
        return picker.getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickedAndCroppedImageIsAnsweredOnce() {
        ActivityController<UnityProxyActivity> picker = open("Avatar");
        Intent crop = pickAnImage(shadowOf(picker.get()));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(128, crop.getIntExtra("outputX", 0));
        assertEquals(96, crop.getIntExtra("outputY", 0));
        // A successful crop with an empty result intent is enough for the picker to finish.
        shadowOf(picker.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        assertEquals("UnitySendMessage Avatar OnNativeMsgRecv OpenGallery_YES=" + ImageCropper.imagePath, out.toString().trim());
    }

    @Test
    public void cancelsAndCropsWithoutDataAreAnsweredAsCancel() {
        ActivityController<UnityProxyActivity> picker = open("Avatar");
        ShadowActivity shadow = shadowOf(picker.get());
        // Cancelling at the pick step finishes the picker, and the answer is expected to name
        // `onCancel`.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.get().isFinishing());
        picker.pause().stop().destroy();
        assertEquals("UnitySendMessage Avatar OnNativeMsgRecv OpenGallery_CANCEL=onCancel", out.toString().trim());

        picker = open("Avatar");
        // Here the crop itself returns OK with null data.
        shadowOf(picker.get()).receiveResult(pickAnImage(shadowOf(picker.get())), Activity.RESULT_OK, null);
        // A crop without data neither finishes the picker nor answers Unity, which the empty
        // output confirms.
        assertFalse(picker.get().isFinishing());
        assertEquals("", out.toString());
        picker.pause().stop().destroy();
        // The answer comes only on destruction, as a cancel that names `onDestroy`, so Unity is
        // not left waiting.
        assertEquals("UnitySendMessage Avatar OnNativeMsgRecv OpenGallery_CANCEL=onDestroy", out.toString().trim());
    }
}
