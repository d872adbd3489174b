/*
 * Checks the rapid test result screen and the data manager's rules for which test counts as valid.
 * Each test registers, records a result at the test centre and opens the screen through
 * btn_check_test. It then reads the state text, the colour of result_color's ColorDrawable, the
 * names, the PDF download, the warning link or shake handling. Started activities are taken from
 * the shadow activity. The server date LiveData is set directly to move a test past its expiry.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.model.RapidTestData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import host.Device;

/**
 * J10 test result screen, and the rules of valid tests.
 */
public class TestResultTest extends AppTest {

    private IDataServiceManager manager() {
        return DataServiceProvider.Instance().getDataServiceManager(activity);
    }

    private void openTestResult() {
        click(R.id.btn_check_test);
        // Waits for non-empty state text, not only visibility, because the text is filled only
        // once the result is known.
        await(() -> shows(R.id.tv_state) && text(R.id.tv_state).length() > 0);
    }

    private Intent nextStartedActivity() {
        // A one-element array lets the lambda store what it found, since a captured local must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found by the successful
        // poll is kept and returned.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void showsTheValidTest() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        openTestResult();
        assertEquals(activity.getString(R.string.test_result_last_negative), text(R.id.tv_state));
        // A negative result must colour result_color green.
        assertEquals(activity.getColor(R.color.green), ((ColorDrawable) activity.findViewById(R.id.result_color).getBackground()).getColor());
        assertEquals("Max Mustermann", text(R.id.tv_userinfo_name));
        assertEquals("Testzentrum Mitte", text(R.id.tv_event_title));
        assertTrue(text(R.id.tv_userinfo_expire).startsWith(activity.getString(R.string.tv_test_expires)));
        assertTrue(shows(R.id.btn_download));
    }

    @Test
    public void invalidResultShowsGrey() {
        registered();
        testedAtTheTestCentre("invalid", "Max Mustermann");
        openTestResult();
        assertEquals(activity.getString(R.string.test_result_last_invalid), text(R.id.tv_state));
        assertEquals(activity.getColor(R.color.grey_bg), ((ColorDrawable) activity.findViewById(R.id.result_color).getBackground()).getColor());
    }

    @Test
    public void anotherNameOnTheTestWarnsOnce() {
        registered();
        testedAtTheTestCentre("negative", "Erika Musterfrau");
        openTestResult();
        // The test was recorded for another name, so the name warning dialog appears and is
        // confirmed.
        await(() -> activity.getString(R.string.dlg_wrong_rapid_test_name).equals(latestDialogText()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        controller.pause().resume(); // the server time is asked again
        await(() -> true);
        pause();
        // After the server date is asked again, the warning is not shown a second time; the latest
        // dialog is the dismissed one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pdfIsDownloadedAndOffered() throws IOException {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        openTestResult();
        click(R.id.btn_download);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The PDF Uri is the EXTRA_STREAM of the share intent wrapped inside the chooser.
        Uri pdf = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file must be served through the app's content provider authority.
        assertEquals("de.obvolor.pass4allapp.provider", pdf.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(pdf)) {
            // ISO_8859_1 maps each byte to exactly one char, so the binary PDF survives the
            // conversion and the "%PDF" header check works.
            String content = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(content.startsWith("%PDF"));
            assertTrue(content.contains("Max Mustermann"));
        }
    }

    @Test
    public void pdfForAnotherIdIsRefused() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        // Opening a link with another test id before the download makes the PDF request fail with
        // the literal message below.
        openLink("https://venue-links.example/uid/ANDERE-ID");
        openTestResult();
        click(R.id.btn_download);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> "Die Schnelltest-ID passt nicht zu diesem Test.".equals(latestDialogText()));
    }

    @Test
    public void warningGetsTheLinkMarksTheTestAndOpensIt() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        openTestResult();
        click(R.id.btn_warn_cwa);
        click(R.id.btn_continue_cwa);
        // Warning, continuing and confirming lead to an outside link rather than the in-app web
        // view.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent link = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://cwa.example/warnen?id="));
        // Opening the link also marks the stored valid test as already warned.
        assertTrue(manager().getValidTestResult(new Date()).isAlreadyWarned());
        assertFalse(shows(R.id.wv_cwa));
    }

    @Test
    public void testsAreValidUntilTheirExpiryAndCheckedOneAtATime() {
        registered();
        // The uid is returned before any result exists, so the two checks below start while the
        // result is already recorded.
        String uid = testingAtTheTestCentre();
        server.recordTestResult(uid, "negative", "Max Mustermann");
        // two checks before any answer: the second one waits for the first
        DataServiceProvider.Instance().getRapidTestService(activity).checkTesterStatus();
        // The second call comes before the first has answered.
        DataServiceProvider.Instance().getRapidTestService(activity).checkTesterStatus();
        await(() -> !shows(R.id.btn_waiting_recheck));
        pause();

        RapidTestData test = manager().getValidTestResult(new Date());
        // Only one test may be stored; a duplicate from the second check would show up as an old
        // test here.
        assertTrue(manager().getOldRapidTests(new Date()).isEmpty());
        // A test is no longer valid at its own expiry date, so the end of validity is exclusive.
        assertNull(manager().getValidTestResult(test.getExpireDate()));
        // A null date yields no valid test.
        assertNull(manager().getValidTestResult(null));
    }

    @Test
    public void expiredTestStaysRedOnAShakeAndTheLeftScreenStopsListening() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The listener count before the screen opens is the value it must return to once the
        // screen is left.
        int listening = shadowOf(sensors).getListeners().size();
        openTestResult();
        // One minute (60000 ms) past the valid test's expiry.
        Date expired = new Date(manager().getValidTestResult(new Date()).getExpireDate().getTime() + 60_000);
        ((MutableLiveData<Date>) DataServiceProvider.Instance().getEventEntryService(activity).getCurrentServerDate()).setValue(expired);
        // idle() lets the screen observe the new server date and redraw the state.
        idle();
        assertEquals(activity.getString(R.string.test_result_no_tests), text(R.id.tv_state));
        Device.shake(activity);
        // Two seconds of looper time let the screen react to the shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) activity.findViewById(R.id.result_color).getBackground()).getColor());

        activity.onBackPressed();
        idle();
        // Equal counts mean the result screen unregistered the sensor listener it added.
        assertEquals(listening, shadowOf(sensors).getListeners().size());
    }
}
