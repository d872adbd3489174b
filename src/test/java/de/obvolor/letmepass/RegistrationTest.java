/*
 * Drives the registration form and the verification screen through a launched activity and checks
 * both the stored user and the server's codes. Each test builds a unique email from
 * System.nanoTime, so codes looked up by email on the shared server object belong only to that
 * test's registration. The user is read twice: raw through the database's user DAO, and decoded
 * through the data service manager. That lets a test tell stored values apart from readable ones.
 * Toasts are read with ShadowToast, and screens are told apart by which view ids are shown.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.dataservices.database.LetMePassDatabase;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.time.Duration;

/**
 * J3 registration and J4 verification against the backend stand-in.
 */
public class RegistrationTest extends AppTest {

    @Test
    public void registrationStoresTheUserEncryptedAndAsksForTheCode() {
        // The nanoTime suffix keeps the address unique, so server.verificationCode(email) finds
        // this registration's code and not one left by another test.
        String email = "anna" + System.nanoTime() + "@example.org";
        launch();
        register(email);

        // getCurrentUserImmediate returns the row as stored; the two assertNotEquals checks pass
        // only if first name and email are not kept in plain form.
        User stored = LetMePassDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getCurrentUserImmediate();
        assertNotEquals("Max", stored.getFirstName());
        assertNotEquals(email, stored.getEmailAddress());
        // register() is given only the email, so "Max" and "Musterstadt" here come from the values
        // that helper fills into the form.
        User readable = DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable();
        assertEquals("Max", readable.getFirstName());
        assertEquals(email, readable.getEmailAddress());
        assertEquals("Musterstadt", readable.getCity());
        // A non-empty token shows that the registration answer was stored with the user.
        assertTrue(readable.getRegisterToken().length() > 0);
    }

    @Test
    public void formChecksItsInput() {
        launch();
        // Registering first means the form reopened by going back already belongs to a stored
        // user, and each row below edits that form.
        register("check" + System.nanoTime() + "@example.org");
        activity.onBackPressed(); // back on the verification screen leads to the form
        idle();

        // Columns 0 to 6 go in order to fillRegistration and column 7 is the expected toast. Each
        // row breaks one rule: an empty first name, a one-letter first name, a one-letter fourth
        // or fifth field, a phone without a leading plus, and a phone containing a space.
        String[][] cases = {
                {"", "Mustermann", "12345", "", "", "+491701234567", "a@b.de", activity.getString(R.string.information_empty)},
                {"M", "Mustermann", "12345", "", "", "+491701234567", "a@b.de", activity.getString(R.string.no_valid_request_field_input)},
                {"Max", "Mustermann", "12345", "M", "", "+491701234567", "a@b.de", activity.getString(R.string.no_valid_request_field_input)},
                {"Max", "Mustermann", "12345", "", "H", "+491701234567", "a@b.de", activity.getString(R.string.no_valid_request_field_input)},
                {"Max", "Mustermann", "12345", "", "", "1701234567", "a@b.de", activity.getString(R.string.information_phone)},
                {"Max", "Mustermann", "12345", "", "", "+49 170", "a@b.de", activity.getString(R.string.information_phone)},
        };
        for (String[] input : cases) {
            fillRegistration(input[0], input[1], input[2], input[3], input[4], input[5], input[6]);
            click(R.id.btn_register);
            // The toast is read right after the click without waiting, so these checks must be
            // refused before any request is sent.
            assertEquals(input[5], input[7], ShadowToast.getTextOfLatestToast());
            // The form must stay after each refusal, because the next row refills the same fields.
            assertTrue(shows(R.id.btn_register));
        }
    }

    /**
     * Going back from the verification screen and saving a changed street must update the stored
     * user in place. The token and the server's code stay the same, so no second registration was
     * made.
     */
    @Test
    public void theStoredEmailEditsTheUserWithoutANewRegistration() {
        String email = "edit" + System.nanoTime() + "@example.org";
        launch();
        register(email);
        String token = DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getRegisterToken();
        String code = server.verificationCode(email);
        activity.onBackPressed();
        idle();

        // Only the street changes; the assertion below reads it back through getAddress.
        type(R.id.et_street, "Neue Straße 2");
        click(R.id.btn_register);

        assertTrue(shows(R.id.et_verification_code));
        User user = DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable();
        assertEquals("Neue Straße 2", user.getAddress());
        assertEquals(token, user.getRegisterToken());
        // An unchanged code shows the server issued no new one for this email.
        assertEquals(code, server.verificationCode(email));
    }

    @Test
    public void rightCodeOpensTheMainScreen() {
        // registered() runs through verification, so the flag is read after a successful code
        // entry.
        registered();
        assertTrue(DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getIsValidated());
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() {
        String email = "wrong" + System.nanoTime() + "@example.org";
        launch();
        register(email);

        // The empty code is refused at once, without a request, which is why the toast is asserted
        // without await.
        click(R.id.btn_verify);
        assertEquals(activity.getString(R.string.empty_validation_code), ShadowToast.getTextOfLatestToast());

        // Picks a code that always differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        String wrong = server.verificationCode(email).equals("000000") ? "111111" : "000000";
        type(R.id.et_verification_code, wrong);
        click(R.id.btn_verify);
        // A wrong but non-empty code is refused only after the server answers, so the toast is
        // awaited.
        await(() -> activity.getString(R.string.wrong_validation_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(R.id.et_verification_code));
    }

    @Test
    public void resendSendsANewCodeAtMostEveryTenSeconds() {
        String email = "resend" + System.nanoTime() + "@example.org";
        launch();
        register(email);
        // Without these ten seconds of looper time, the first resend could fall inside the
        // ten-second limit and be dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the device has been up a while

        String first = server.verificationCode(email);
        click(R.id.btn_resend);
        await(() -> activity.getString(R.string.email_resend_successful).equals(ShadowToast.getTextOfLatestToast()));
        String second = server.verificationCode(email);

        assertNotEquals(first, second);

        // After the reset, a null latest toast at the next check proves the second click produced
        // no toast at all.
        ShadowToast.reset();
        click(R.id.btn_resend);
        // Gives any request started by the second click time to finish before asserting that
        // nothing changed.
        pause();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(second, server.verificationCode(email));

        // Verifying with the second code confirms that the newest code is the one accepted.
        verify(second);
    }
}
