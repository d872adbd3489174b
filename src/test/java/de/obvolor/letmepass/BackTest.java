/*
 * Drives the activity's back handling through its layers. An open drawer closes first, then a
 * screen opened from the main screen returns to it, and on the main screen back asks whether to
 * close the app. A second test sends back from the verification step to the registration form.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.time.Duration;

/**
 * J16 back.
 */
public class BackTest extends AppTest {

    /**
     * Runs the drawer's slide as the frames it draws would.
     */
    private static void slide(DrawerLayout drawer) {
        // Fifty frames of 20 ms give one second of looper time. computeScroll advances the
        // drawer's settle animation once per frame, because nothing is drawn in the test.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private void back() {
        activity.onBackPressed();
        // Lets the work posted by the back handler run before the next assertion.
        idle();
    }

    @Test
    public void backClosesTheDrawerThenTheScreenThenAsksToClose() {
        registered();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(R.id.btn_drawer);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        back();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        click(R.id.btn_rapidtest_id);
        assertTrue(shows(R.id.btn_register_uid));
        back();
        assertFalse(shows(R.id.btn_register_uid));
        assertTrue(shows(R.id.btn_enter_event));

        back();
        assertEquals(activity.getString(R.string.dlg_close_app), latestDialogText());
    }

    @Test
    public void backOnTheVerificationReturnsToTheRegistration() {
        launch();
        // nanoTime makes the address different on each run.
        register("back" + System.nanoTime() + "@example.org");
        back();
        assertTrue(shows(R.id.btn_register));
        assertFalse(shows(R.id.et_verification_code));
    }
}
