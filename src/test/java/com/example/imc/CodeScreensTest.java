/*
 * Drives the two registration-code screens against the host server that TestHost starts. Each test
 * writes its registrations, sometimes marks one as paid with confirmPayment, then types a code and
 * presses the screen's button through enterCode. A confirmed code must open the next screen with
 * the record. An unconfirmed code, an unknown code and a stopped server must each produce their
 * own toast.
 */
package com.example.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** BioCode and ConfirmCode: a registration code goes to url.confirmCode(). */
@RunWith(RobolectricTestRunner.class)
public class CodeScreensTest {
    /**
     * Each test gets a fresh server and data file, which TestHost.after stops and deletes.
     */
    @Rule
    public TestHost host = new TestHost();

    /**
     * setup runs the screen through creation and resume before the field and button are looked up.
     */
    private <T extends Activity> T enterCode(Class<T> screenClass, int field, int button, String code) {
        T screen = Robolectric.buildActivity(screenClass).setup().get();
        ((TextView) screen.findViewById(field)).setText(code);
        screen.findViewById(button).performClick();
        // The button's request waits in TestHost's held executor, so without this the reply, and
        // any toast or started screen it leads to, would not exist yet.
        host.runTasks();
        return screen;
    }

    @Test
    public void confirmedCodeOpensTheFingerprintScreenWithTheRecord() throws Exception {
        host.start("7|Islamic Marriage|AB12CD34EF|NOT-0007||");
        // Without this payment confirmation the same code is refused, as the next test shows.
        host.server.confirmPayment("7");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.biometric_button).performClick();
        assertEquals(BioCode.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        BioCode screen = enterCode(BioCode.class, R.id.txtcodebio, R.id.btnenter, "AB12CD34EF");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(fingerprint.class.getName(), next.getComponent().getClassName());
        JSONObject record = new JSONObject(next.getStringExtra("jsonData"));
        assertEquals("7", record.getString("id"));
        assertEquals("Islamic Marriage", record.getString("mType"));
        // Starts the fingerprint screen from the exact intent BioCode sent, so its "jsonData"
        // alone must let that screen start with the husband button enabled.
        fingerprint reader = Robolectric.buildActivity(fingerprint.class, next).setup().get();
        assertTrue(reader.findViewById(R.id.btnhusband).isEnabled());
    }

    @Test
    public void bioCodeToastsUnconfirmedPaymentAndNoConnection() throws Exception {
        host.start("7|Islamic Marriage|AB12CD34EF|NOT-0007||");
        enterCode(BioCode.class, R.id.txtcodebio, R.id.btnenter, "AB12CD34EF");
        assertEquals("Invalid Reg Code or unconfirmed registration code.", ShadowToast.getTextOfLatestToast());

        // With the server gone the POST fails, postRequest returns "" and BioCode shows the
        // connection message.
        host.server.stop();
        enterCode(BioCode.class, R.id.txtcodebio, R.id.btnenter, "AB12CD34EF");
        assertEquals("Unable to connect, check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedCodeOpensTheWeddingCertificate() throws Exception {
        host.start("4|Customary Marriage|ZX98CV76BN|NOT-0004||");
        host.server.confirmPayment("4");
        ConfirmCode screen = enterCode(ConfirmCode.class, R.id.txtCode, R.id.ConfirmButton, "ZX98CV76BN");

        WeddingCertificate certificate = Robolectric.buildActivity(WeddingCertificate.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Certificate of marriage\nRegistration no: 4\nMarriage type: Customary Marriage\nRegistration code: ZX98CV76BN",
                ((TextView) certificate.findViewById(R.id.certificate)).getText().toString());
    }

    @Test
    public void confirmCodeToastsUnknownCodeAndNoConnection() throws Exception {
        host.start("4|Customary Marriage|ZX98CV76BN|NOT-0004||");
        host.server.confirmPayment("4");
        // Payment is confirmed here, so only the unknown code can cause this toast, whose wording
        // differs from BioCode's.
        enterCode(ConfirmCode.class, R.id.txtCode, R.id.ConfirmButton, "NOSUCHCODE");
        assertEquals("Either your payment is not yet confirmed or Invalid Reg Code.", ShadowToast.getTextOfLatestToast());

        host.server.stop();
        enterCode(ConfirmCode.class, R.id.txtCode, R.id.ConfirmButton, "ZX98CV76BN");
        assertEquals("Unable to connect, check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }
}
