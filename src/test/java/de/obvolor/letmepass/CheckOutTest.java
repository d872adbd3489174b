/*
 * Covers leaving a location in several ways: a confirmed check-out, an exit code scanned for a
 * location with an exit, and a switch to another location. It also covers a check-out scan with no
 * stored visit, an expired visit closed at start-up, and the shake colour and sensor listener of
 * the access screen. Results are read back from the data service manager: each visit's check-out
 * time in the visited locations, and the user's last location, which is cleared after leaving.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.model.Location;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import host.Device;
import host.HostApplication;

/**
 * J8 check-out.
 */
public class CheckOutTest extends AppTest {

    private IDataServiceManager manager() {
        return DataServiceProvider.Instance().getDataServiceManager(activity);
    }

    private Location visit(String name) {
        List<Location> visits = manager().getAllVisitedLocations();
        // Takes the first visit with exactly that name; orElseThrow fails the test with
        // NoSuchElementException when none exists.
        return visits.stream().filter(l -> l.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    public void confirmedCheckOutReturnsToTheMainScreen() {
        registered();
        checkIn("cafe-am-markt");
        click(R.id.btn_checkout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> shows(R.id.btn_enter_event));
        assertEquals(activity.getString(R.string.checkout_successful), ShadowToast.getTextOfLatestToast());
        assertNotNull(visit("Café am Markt").getCheckoutTime());
        // Checking out clears the user's current location as well as stamping the visit.
        assertNull(manager().getCurrentUserReadable().getLastLocation());
    }

    @Test
    public void locationWithExitIsLeftThroughItsExit() {
        registered();
        checkIn("museum");
        click(R.id.btn_checkout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // For a location with an exit, confirming asks for location permission. Refusing it and
        // pressing the positive button opens the scanner for the exit code.
        answerPermissionRequest(false);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE); // without location: the scanner
        scan("https://venue-links.example/qr/museum-exit", EBarcodeFormat.QR_CODE);
        await(() -> shows(R.id.btn_enter_event));
        assertNotNull(visit("Stadtmuseum").getCheckoutTime());
    }

    @Test
    public void anotherLocationChecksOutAndIn() {
        registered();
        checkIn("cafe-am-markt");
        openLink("https://venue-links.example/qr/museum");
        await(() -> text(R.id.tv_event_title).equals("Stadtmuseum"));
        // One link ends the café visit and starts the museum visit, which is left open.
        assertNotNull(visit("Café am Markt").getCheckoutTime());
        assertNull(visit("Stadtmuseum").getCheckoutTime());
    }

    @Test
    public void checkOutScanWithoutAVisitChecksIn() {
        registered();
        // as from the access screen of a refused entry, which stores no visit
        DataServiceProvider.Instance().getEventEntryService(activity).setCurrentLocation("cafe-am-markt", ECheckMode.MODE_CHECKOUT, ECheckType.TYPE_QR);
        await(() -> shows(R.id.btn_checkout));
        assertEquals("Café am Markt", text(R.id.tv_event_title));
    }

    @Test
    public void expiredVisitIsCheckedOutOnStart() {
        registered();
        checkIn("cafe-am-markt");
        Location current = manager().getCurrentUserReadable().getLastLocation();
        // One hour before now, so the visit's end already lies in the past.
        Date expired = new Date(System.currentTimeMillis() - 3600_000L);
        // Copies the current location unchanged except for the argument after the check-in time,
        // which becomes the past end time.
        manager().updateCurrentLocation(new Location(current.getLocationCode(), current.getName(), current.getLocationId(),
                current.getMetaInfo(), current.getPublicKey(), current.getShakeColor(), current.getCheckinTime(),
                expired, current.getHasExit(), current.getVisitId()));

        // Restarting runs the start-up path that finds and closes the ended visit.
        HostApplication.restartApp();
        launch();
        assertTrue(shows(R.id.btn_enter_event));
        assertNull(manager().getCurrentUserReadable().getLastLocation());
        // Compares whole seconds, because integer division by 1000 drops the milliseconds; for
        // example 5123 ms and 5999 ms both give 5.
        assertEquals(expired.getTime() / 1000, visit("Café am Markt").getCheckoutTime().getTime() / 1000);
    }

    @Test
    public void shakeSwapsTheStatusColourWithTheLocationColour() {
        registered();
        checkIn("cafe-am-markt");
        Device.shake(activity);
        // Two seconds of looper time let the posted colour change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int colour = ((ColorDrawable) activity.findViewById(R.id.access_color).getBackground()).getColor();
        // The expected value is the location's shake colour, not the green status colour.
        assertEquals(Color.parseColor("#1565C0"), colour);
    }

    @Test
    public void leftAccessScreenStopsListeningForShakes() {
        registered();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        checkIn("cafe-am-markt");
        click(R.id.btn_checkout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> shows(R.id.btn_enter_event));
        // Leaving the access screen must unregister its shake listener from the SensorManager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
