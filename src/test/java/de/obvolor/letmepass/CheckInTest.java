/*
 * Covers three ways into a location: an opened link, a code read on the scanner screen, and a
 * beacon found while the event dialog is open. Each ends on the access screen showing the
 * location's title. The link case also checks the green status and the hidden error text.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;

import host.Device;

/**
 * J5 check-in by link and by the scanner screen, J6 by beacon.
 */
public class CheckInTest extends AppTest {

    private int background(int id) {
        // Casts to ColorDrawable, so the view's background must be a plain colour.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void linkChecksInAndEntryIsAllowed() {
        registered();
        checkIn("cafe-am-markt");
        assertEquals("Café am Markt", text(R.id.tv_event_title));
        assertEquals(activity.getColor(R.color.green), background(R.id.access_color));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_errorMessage).getVisibility());
    }

    @Test
    public void scannerChecksIn() {
        registered();
        click(R.id.btn_enter_event);
        clickInDialog(R.id.btn_wants_permssions);
        answerPermissionRequest(false);
        // without location permission the event dialog offers the scanner
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(R.id.pv_scanner));

        scan("https://venue-links.example/qr/museum", EBarcodeFormat.QR_CODE);
        await(() -> shows(R.id.btn_checkout));
        assertEquals("Stadtmuseum", text(R.id.tv_event_title));
    }

    @Test
    public void beaconNearbyChecksIn() {
        registered();
        // Grants location permission and enables the GPS provider and the Bluetooth adapter before
        // the dialog opens. In the scanner case the permission is refused, and the scanner is
        // offered instead.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        click(R.id.btn_enter_event);
        // Reports a beacon with this name and address to the app, which then lists the matching
        // location.
        Device.beacon("BEACON-MUSEUM", "00:11:22:33:44:55");

        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_events);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> shows(R.id.btn_checkout));
        assertEquals("Stadtmuseum", text(R.id.tv_event_title));
    }
}
