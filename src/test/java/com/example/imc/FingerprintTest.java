/*
 * Runs the fingerprint screen against the ZAandroid reader class, whose static putFinger and
 * liftFinger place and remove a finger. Where the screen consults the server, the tests run
 * against TestHost's server. press and runTasks let the server's template search and upload
 * answer, and touch holds a finger long enough for the screen to capture it. templatesOnRecord
 * reads back what the server stored for husbands ("1") or wives ("0"). Tests cover opening the
 * reader, taking an image, enrolling, matching and the jump to wepdisplay.
 */
package com.example.imc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.za.finger.ZAandroid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Random;

/** The fingerprint screen on the reader's stand-in, and on the host server's where the screen asks the server. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    @Rule
    public TestHost host = new TestHost();
    /**
     * These are two fixed fingers: different seeds give different images, and the same seed gives
     * the same image in every run.
     */
    private static final byte[] ADA = finger(1), BEN = finger(2);
    private fingerprint screen;

    private static byte[] finger(long seed) {
        // 92160 bytes is 256 × 360, the bitmap size that takenImageIsShown expects on screen.
        byte[] image = new byte[92160];
        new Random(seed).nextBytes(image);
        return image;
    }

    /** The template that the reader makes of a finger, in hex. */
    private static String template(byte[] finger) {
        // Takes an image, makes the template and reads its 2304 bytes back, so tests know the
        // exact hex the server should hold; 2304 bytes give 4608 uppercase hex digits.
        ZAandroid reader = new ZAandroid();
        ZAandroid.putFinger(finger);
        reader.ZAZGetImage(0);
        reader.ZAZGenChar(0, 1);
        byte[] template = new byte[2304];
        reader.ZAZUpChar(0, 1, template, new int[1]);
        ZAandroid.liftFinger();
        StringBuilder hex = new StringBuilder();
        for (byte b : template) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Before
    public void emptyReader() {
        // putFinger and liftFinger are static, so without this a finger or stored template left by
        // an earlier test would carry over.
        ZAandroid.liftFinger();
        new ZAandroid().ZAZEmpty(0);
    }

    private void open(String id, String mType, String husbandChar, String wifeChar) throws Exception {
        String record = new JSONObject().put("id", id).put("mType", mType)
                .put("husband_char", husbandChar).put("wife_char", wifeChar).toString();
        screen = Robolectric.buildActivity(fingerprint.class, new Intent().putExtra("jsonData", record)).setup().get();
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.textView2)).getText().toString();
    }

    /**
     * Advances the paused main looper by the given time and runs any messages due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button, then lets the search of the server's templates answer. */
    private void press(int button) {
        screen.findViewById(button).performClick();
        host.runTasks();
    }

    /** Puts the finger on the reader, then lifts it. */
    private static void touch(byte[] finger) {
        ZAandroid.putFinger(finger);
        // Holding the finger down for 600 ms and then up for 200 ms gives the screen's delayed
        // main-thread work time to see the finger and then its removal.
        idle(600);
        ZAandroid.liftFinger();
        idle(200);
    }

    private String templatesOnRecord(String husband) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("husband", husband);
        // Tests expect either a JSON array of hex templates or "" when nothing was stored.
        return new HttpParse().postRequest(fields, new Url().searchfp());
    }

    private Intent listallOpened() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(listall.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void readerOpensAndCloses() throws Exception {
        open("1", "Marriage under the Act", "", "");
        screen.findViewById(R.id.btnopen).performClick();
        // Sleeps in real time as well as idling the looper, polling up to 100 × 50 ms = 5 s for
        // the success text.
        for (int i = 0; i < 100 && !message().equals(screen.getString(R.string.opensuccess_str)); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(screen.getString(R.string.opensuccess_str), message());

        screen.findViewById(R.id.btnclose).performClick();
        assertEquals("The Device closed", message());
    }

    @Test
    public void takenImageIsShown() throws Exception {
        // press calls runTasks, which relies on the executor that TestHost installs in start, so a
        // server is started even here.
        host.start("1|Marriage under the Act||||");
        open("1", "Marriage under the Act", "", "");
        ZAandroid.putFinger(ADA);
        press(R.id.btngetimg);

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(256, shown.getWidth());
        assertEquals(360, shown.getHeight());
        assertTrue(message().contains(screen.getString(R.string.upimagesuccess_str)));
    }

    @Test
    public void husbandWithNoTemplatesOnRecordEnrolsWithTwoTouches() throws Exception {
        host.start("1|Marriage under the Act|AB12CD34EF|NOT-0001||");
        open("1", "Marriage under the Act", "", "");
        // The search answers first and finds no husband templates, so two touches of the same
        // finger enrol it.
        press(R.id.btnhusband);
        touch(ADA);
        touch(ADA);
        // Lets the upload of the enrolled template answer; the server's "success" reply is what
        // gets toasted.
        host.runTasks();

        assertEquals(screen.getString(R.string.erollsuccess_str) + 0, message());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"" + template(ADA) + "\"]", templatesOnRecord("1"));
    }

    @Test
    public void captureBeforeTheSearchAnswersAsksToTryAgain() throws Exception {
        host.start("1|Marriage under the Act||||");
        open("1", "Marriage under the Act", "", "");
        // Clicked without runTasks, so the search is still pending when the finger is read, and
        // nothing is uploaded for husbands.
        screen.findViewById(R.id.btnhusband).performClick();
        touch(ADA);

        assertEquals("Unable to search the fingerprints on record, please try again", message());
        assertEquals("", templatesOnRecord("1"));
    }

    @Test
    public void wifeMatchOpensListallAndNoMatchIsUploaded() throws Exception {
        // Registration 1 holds BEN as the wife's template and registration 2 holds none.
        host.start("1|Islamic Marriage||||" + template(BEN), "2|Islamic Marriage||||");
        open("2", "Islamic Marriage", "", "");
        press(R.id.btnwife);
        touch(BEN);
        // Matches reach listall as templates each followed by a comma; String.split drops the
        // trailing empty piece, which leaves one row.
        assertEquals(template(BEN) + ",", listallOpened().getStringExtra("jsonData"));

        press(R.id.btnwife);
        touch(ADA);
        host.runTasks();
        // ADA does not match BEN, so the score is shown and ADA is uploaded after BEN.
        assertTrue(message().startsWith("Reading Score = "));
        assertEquals("[\"" + template(BEN) + "\",\"" + template(ADA) + "\"]", templatesOnRecord("0"));
    }

    @Test
    public void customaryHusbandAtTenMatchesOpensListallAndUploadsNothing() throws Exception {
        // Ten registrations hold ADA as the husband's template and the eleventh holds none, so the
        // touch matches ten times.
        String[] registrations = new String[11];
        for (int i = 0; i < 10; i++) {
            registrations[i] = i + "|Customary Marriage|||" + template(ADA) + "|";
        }
        registrations[10] = "10|Customary Marriage||||";
        host.start(registrations);
        open("10", "Customary Marriage", "", "");
        press(R.id.btnhusband);
        touch(ADA);
        host.runTasks();

        listall matches = Robolectric.buildActivity(listall.class, listallOpened()).setup().get();
        ListView rows = matches.findViewById(R.id.list);
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals(template(ADA), rows.getAdapter().getItem(0));
        assertFalse(message().contains("max not reached"));
        // Splitting the JSON array on commas gives 10 pieces, since hex templates hold no comma,
        // so nothing was added.
        assertEquals(10, templatesOnRecord("1").split(",").length);
    }

    @Test
    public void matchBelowTheLimitReportsTheHighestScoreAndUploads() throws Exception {
        host.start("1|Customary Marriage|||" + template(ADA) + "|", "2|Customary Marriage|||" + template(BEN) + "|",
                "3|Customary Marriage||||");
        open("3", "Customary Marriage", "", "");
        press(R.id.btnhusband);
        touch(ADA);
        host.runTasks();

        // A score of 100 fits ZAZJni.matchTwoChar on identical templates: the covariance equals
        // each variance, so the correlation is 1 and 1 × 100 = 100. count = 1 shows that BEN's
        // template did not match, and ADA is uploaded as the third husband template.
        assertEquals("Finger print already exist, Score = 100Fingerprint already exist but max not reached: count = 1", message());
        assertEquals(3, templatesOnRecord("1").split(",").length);
    }

    @Test
    public void emptiedReaderFindsNoStoredTemplate() throws Exception {
        ZAandroid reader = new ZAandroid();
        ZAandroid.putFinger(ADA);
        reader.ZAZGetImage(0);
        reader.ZAZGenChar(0, 1);
        // Stores ADA's template in the reader itself, without the server, so that btnsearch can
        // find it.
        reader.ZAZStoreChar(0, 1, 0);
        open("1", "Marriage under the Act", "", "");
        screen.findViewById(R.id.btnsearch).performClick();
        idle(0);
        assertTrue(message().contains(screen.getString(R.string.searchsuccess_str)));

        // After btnequit the same search fails, so the stored template is gone.
        screen.findViewById(R.id.btnequit).performClick();
        assertEquals(screen.getString(R.string.equitsuccess_str) + "\r\n", message());
        screen.findViewById(R.id.btnsearch).performClick();
        idle(0);
        assertEquals(screen.getString(R.string.searchfail_str), message());
    }

    @Test
    public void bothFingerprintsOnRecordOpenTheRegistration() throws Exception {
        // Both templates are non-empty, so the husband and wife buttons are disabled and
        // wepdisplay starts straight from onCreate, with no server involved.
        open("5", "Islamic Marriage", "AB", "CD");
        assertFalse(screen.findViewById(R.id.btnhusband).isEnabled());
        assertFalse(screen.findViewById(R.id.btnwife).isEnabled());

        Intent next = shadowOf(screen).getNextStartedActivity();
        wepdisplay registration = Robolectric.buildActivity(wepdisplay.class, next).setup().get();
        assertEquals("Registration no: 5\nMarriage type: Islamic Marriage\nHusband's and wife's fingerprints are on record",
                ((TextView) registration.findViewById(R.id.record)).getText().toString());
    }
}
