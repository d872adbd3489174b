package de.obvolor.letmepass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
