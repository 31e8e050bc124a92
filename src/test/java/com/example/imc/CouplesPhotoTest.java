/*
 * Checks the couple's photo upload. upload captures a husband photo and a wife photo through two
 * camera requests, presses upload and lets the held request answer. A good upload opens
 * sucess_done with a ten-character code that is also toasted. A refused id or a stopped server
 * produces toasts, a cancelled capture blocks the upload, and sucess_done's two exits both lead
 * home.
 */
package com.example.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouplesPhotoTest {
    @Rule
    public TestHost host = new TestHost();

    /** Takes both spouses' photos and uploads them for the given registration. */
    private CouplesPhoto upload(String id) {
        return upload(id, Activity.RESULT_OK);
    }

    /** As upload, with the wife's capture ending with the given result. */
    private CouplesPhoto upload(String id, int wifeResult) {
        CouplesPhoto screen = Robolectric.buildActivity(CouplesPhoto.class, new Intent().putExtra("Result_id", id)).setup().get();
        // Each button starts a camera request for a result. The reply carries an 8×8 bitmap under
        // the "data" extra, and only the wife's reply takes the caller's result code.
        for (int button : new int[]{R.id.browse, R.id.wifeBrowse}) {
            screen.findViewById(button).performClick();
            Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            shadowOf(screen).receiveResult(camera, button == R.id.browse ? Activity.RESULT_OK : wifeResult, new Intent().putExtra("data", photo));
        }
        screen.findViewById(R.id.uploadButoon).performClick();
        // Lets the held upload request finish and its reply reach the screen.
        host.runTasks();
        return screen;
    }

    @Test
    public void uploadedPhotosGetACodeAndOpenTheSuccessSteps() throws Exception {
        host.start("3|Islamic Marriage||NOT-0003||");
        CouplesPhoto screen = upload("3");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(sucess_done.class.getName(), next.getComponent().getClassName());
        // Only the code's length is checked, because its value comes from the server.
        assertEquals(10, next.getStringExtra("Code").length());
        assertEquals(next.getStringExtra("Code"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadRepliesFailedAndEmptyAreToasted() throws Exception {
        host.start("3|Islamic Marriage||NOT-0003||");
        // The data holds no registration 99, so the server answers "failed" and the screen toasts
        // that reply.
        upload("99");
        assertEquals("failed", ShadowToast.getTextOfLatestToast());

        host.server.stop();
        upload("3");
        assertEquals("Unable to connect, check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithTheWifesCaptureCancelledAsksForBothPhotos() throws Exception {
        host.start("3|Islamic Marriage||NOT-0003||");
        // The wife's photo is never delivered, so pressing upload only asks for both photos and
        // the screen stays open.
        CouplesPhoto screen = upload("3", Activity.RESULT_CANCELED);

        assertEquals("Please take both photos before uploading", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void successStepsDoneAndUpGoHome() throws Exception {
        host.start("3|Islamic Marriage|QW12ER34TY|NOT-0003||");
        Intent next = shadowOf(upload("3")).getNextStartedActivity();
        sucess_done steps = Robolectric.buildActivity(sucess_done.class, next).setup().get();

        steps.findViewById(R.id.doneButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
        // The done button and the up item each start MainActivity, and by the end the screen is
        // finishing.
        shadowOf(steps).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
        assertTrue(steps.isFinishing());
    }

    @Test
    public void coupleImagesOnlyBindsItsWidgets() {
        // CoupleImages has the same buttons, but clicking them starts no other activity.
        CoupleImages screen = Robolectric.buildActivity(CoupleImages.class, new Intent().putExtra("Result_id", "3")).setup().get();
        screen.findViewById(R.id.browse).performClick();
        screen.findViewById(R.id.wifeBrowse).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
