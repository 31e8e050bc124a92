/*
 * Exercises the home screen: its launch and camera-permission request, the two barcode scan
 * buttons and the touch on the "Others" label that opens Webpages. Scan results are posted to the
 * host server and answered through TestHost. scan answers the scanner's request itself with either
 * a QR result or a cancellation. A known document opens Success_Next and finishes home, while an
 * unknown document, a cancellation or a stopped server leaves home open with a toast or text.
 */
package com.example.imc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestHost host = new TestHost();
    private MainActivity home;

    private void startHome() throws Exception {
        // One registration carries both scanned document numbers, so each scan button has
        // something to find.
        host.start("1|Marriage under the Act|AB12CD34EF|NOT-0001,WED-0001||");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses a scan button and hands the scanner's answer back: a barcode, or none when cancelled. */
    private void scan(int button, String barcode) {
        home.findViewById(button).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
        // A null barcode returns RESULT_CANCELED with no data intent; any other barcode sets the
        // zxing result and format extras.
        Intent result = barcode == null ? null
                : new Intent().putExtra(Intents.Scan.RESULT, barcode).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(home).receiveResult(scanner, barcode == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        // Lets the request made for the barcode answer before the test checks the screen.
        host.runTasks();
    }

    @Test
    public void homeScreenWelcomesTheUserAndAsksForTheCamera() {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent must resolve to MainActivity.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class, start.putExtra("user_name", "Welcome, Ada")).setup().get();

        assertEquals("Welcome, Ada", ((TextView) home.findViewById(R.id.welcome)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scannedNoticeThatTheServerKnowsOpensSuccessNext() throws Exception {
        startHome();
        scan(R.id.scanButton, "NOT-0001");

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Success_Next.class.getName(), next.getComponent().getClassName());
        // The first scan button marks the document "Notice"; Success_Next shows the certificate
        // wording only for "Wed".
        assertEquals("Notice", next.getStringExtra("check"));
        assertEquals(true, home.isFinishing());
    }

    @Test
    public void successNextSaysTheCertificatePassed() throws Exception {
        startHome();
        scan(R.id.scanButton2, "WED-0001");

        Success_Next next = Robolectric.buildActivity(Success_Next.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Certificate of marriage authenticated", ((TextView) next.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void scanRepliesOtherThanSuccessAreShown() throws Exception {
        startHome();
        scan(R.id.scanButton, "NOT-9999");
        assertEquals("This document is not registered", ShadowToast.getTextOfLatestToast());

        scan(R.id.scanButton, null);
        // A cancelled scan writes "Cancelled" into the text view.
        assertEquals("Cancelled", ((TextView) home.findViewById(R.id.textView)).getText().toString());

        host.server.stop();
        scan(R.id.scanButton2, "WED-0001");
        assertEquals("Unable to connect, check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        // Home stays open when the server is unreachable, unlike on the success path.
        assertEquals(false, home.isFinishing());
    }

    @Test
    public void pressOnTheOthersWordOpensTheRegistrysWebSite() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView word = home.findViewById(R.id.othersLabel);
        assertEquals("Others", word.getText().toString());

        int[] at = new int[2];
        word.getLocationInWindow(at);
        // This is the label's centre in window coordinates, which the decor view's touch dispatch
        // uses: a label 100 wide at x 20 gives x = 70.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        View window = home.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down event on the word marks btnOthers as pressed, so that button receives touches
        // there.
        assertTrue(home.findViewById(R.id.btnOthers).isPressed());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // A View posts its click on ACTION_UP, so the looper must run before the started activity
        // can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        Webpages web = Robolectric.buildActivity(Webpages.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("https://www.sample-office.example",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
