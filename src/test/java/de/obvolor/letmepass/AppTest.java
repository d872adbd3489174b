package de.obvolor.letmepass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the host starts it, against the backend stand-in (one per test process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    protected MainActivity activity;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new BackendServer(Path.of("stubs", "backend"));
            server.start(0);
        }
        System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, server.url());
    }

    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; server answers arrive there.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /**
     * Gives a request that should not have been sent the time to arrive.
     */
    protected static void pause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void acceptTerms() {
        ((CheckBox) activity.findViewById(R.id.cb_read)).setChecked(true);
        click(R.id.btn_boarding_skip);
    }

    /**
     * Accepts the terms, fills the registration form and confirms it; the verification screen shows.
     */
    protected void register(String email) {
        acceptTerms();
        fillRegistration("Max", "Mustermann", "12345", "Musterstadt", "Hauptstr. 1", "+491701234567", email);
        click(R.id.btn_register);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> shows(R.id.et_verification_code));
    }

    /**
     * A new user, registered and verified through the app; the main screen shows.
     */
    protected String registered() {
        String email = "user" + System.nanoTime() + "@example.org";
        launch();
        register(email);
        type(R.id.et_verification_code, server.verificationCode(email));
        click(R.id.btn_verify);
        await(() -> shows(R.id.btn_enter_event));
        return email;
    }

    protected void fillRegistration(String firstName, String lastName, String zip, String city, String street, String phone, String email) {
        type(R.id.et_surname, firstName);
        type(R.id.et_name, lastName);
        type(R.id.et_plz, zip);
        type(R.id.et_city, city);
        type(R.id.et_street, street);
        type(R.id.et_number, phone);
        type(R.id.et_mail, email);
    }

    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses a button of the newest dialog, an android or an androidx AlertDialog.
     */
    protected void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    protected boolean shows(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
