package de.obvolor.letmepass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;
import de.obvolor.letmepass.ui.camera.CameraViewModel;
import host.Device;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the host starts it, against the backend stand-in (one per test process). Bitmaps
 * are really decoded and drawn (native graphics), as the vaccination certificate needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static BackendServer server;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final List<ActivityController<MainActivity>> _started = new ArrayList<>();

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = new BackendServer(Path.of("stubs", "backend"));
            server.start(0);
        }
        System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, server.url());
    }

    /**
     * The user leaves the app, and the requests still running finish within this test.
     */
    @After
    public void leaveApp() {
        for (ActivityController<MainActivity> started : _started) {
            if (!started.get().isDestroyed()) {
                started.pause().stop().destroy();
            }
        }
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        _started.add(controller);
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

    protected void register(String email) {
        register(email, "Musterstadt", "Hauptstr. 1");
    }

    /**
     * Accepts the terms, fills the registration form and confirms it; the verification screen shows.
     */
    protected void register(String email, String city, String street) {
        acceptTerms();
        fillRegistration("Max", "Mustermann", "12345", city, street, "+491701234567", email);
        click(R.id.btn_register);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> shows(R.id.et_verification_code));
    }

    protected String registered() {
        return registered("Musterstadt", "Hauptstr. 1");
    }

    /**
     * A new user, registered and verified through the app; the main screen shows.
     */
    protected String registered(String city, String street) {
        String email = "user" + System.nanoTime() + "@example.org";
        launch();
        register(email, city, street);
        verify(server.verificationCode(email));
        return email;
    }

    /**
     * Enters the right code on the verification screen; the main screen shows.
     */
    protected void verify(String code) {
        type(R.id.et_verification_code, code);
        click(R.id.btn_verify);
        await(() -> shows(R.id.btn_enter_event));
    }

    protected void selectInDrawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Opens a link as the system hands it to the running app.
     */
    protected void openLink(String url) {
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url))).resume();
        idle();
    }

    /**
     * Checks in through the location's link and waits for the access screen.
     */
    protected void checkIn(String code) {
        openLink("https://venue-links.example/qr/" + code);
        await(() -> shows(R.id.btn_checkout) && text(R.id.tv_event_title).length() > 0);
    }

    /**
     * Stores a new rapid-test ID through its link, checks in at the test centre and waits for the
     * waiting screen; returns the ID.
     */
    protected String testingAtTheTestCentre() {
        String uid = "TID-" + System.nanoTime();
        openLink("https://venue-links.example/uid/" + uid);
        openLink("https://venue-links.example/qr/testzentrum");
        await(() -> shows(R.id.btn_waiting_recheck));
        return uid;
    }

    /**
     * The test centre records the result, the user rechecks, and the access screen shows it.
     */
    protected void testedAtTheTestCentre(String result, String name) {
        String uid = testingAtTheTestCentre();
        server.recordTestResult(uid, result, name);
        click(R.id.btn_waiting_recheck);
        await(() -> !shows(R.id.btn_waiting_recheck));
    }

    /**
     * A barcode delivered where the device's camera delivers it, to the open scanner screen.
     */
    protected void scan(String rawValue, EBarcodeFormat format) {
        camera().onValidBarcode(rawValue, format);
        idle();
    }

    /**
     * Where the device's camera delivers barcodes and photos on the open camera screen.
     */
    protected CameraViewModel camera() {
        return Device.camera(activity);
    }

    /**
     * Answers the app's last permission request as the user would.
     */
    protected void answerPermissionRequest(boolean grant) {
        Device.answerPermissionRequest(activity, grant);
        idle();
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Lays the screen out, as a drawn frame would: lists and pages create their items then.
     */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        idle();
    }

    protected String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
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
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    protected boolean shows(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Clicks the view on the topmost screen that has it.
     */
    protected void click(int id) {
        ViewGroup screens = activity.findViewById(R.id.container);
        View view = null;
        for (int i = screens.getChildCount() - 1; view == null && i >= 0; i--) {
            view = screens.getChildAt(i).findViewById(id);
        }
        (view != null ? view : activity.findViewById(id)).performClick();
        idle();
    }
}
