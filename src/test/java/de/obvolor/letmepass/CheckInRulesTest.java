/*
 * Checks entry refusals and the rules a location imposes, each starting from a registered user who
 * reaches a location by link or scanner. Refusals are read from the access screen: red status
 * colour and visible error text with an exact message. Other cases end in a dialog or a toast
 * instead. These are the address prompt that leads into the registration form, the rapid-test ID
 * advice, and toasts for unknown codes, a repeated check-in and an exit of a location the user is
 * not in.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;

/**
 * The rules a check-in rests on: what a location requires, and what the user cannot do.
 */
public class CheckInRulesTest extends AppTest {

    private void assertDenied(String message) {
        // The background must be a ColorDrawable, or the cast fails the test.
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) activity.findViewById(R.id.access_color).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_errorMessage).getVisibility());
        assertEquals(message, text(R.id.tv_errorMessage));
    }

    private void awaitToast(int text) {
        // Toasts may appear after background work, so the latest toast text is polled rather than
        // read once.
        await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fullLocationDeniesEntry() {
        registered();
        checkIn("club");
        assertDenied("Der Ort ist voll. Bitte versuchen Sie es später.");
    }

    @Test
    public void locationNeedingATestDeniesEntryWithoutOne() {
        registered();
        checkIn("fitness");
        assertDenied(activity.getString(R.string.needs_valid_test));
    }

    @Test
    public void locationNeedingTheAddressLeadsToTheForm() {
        // With both arguments empty, the theater link asks for the postal address instead of
        // checking in.
        registered("", "");
        openLink("https://venue-links.example/qr/theater");
        await(() -> activity.getString(R.string.postal_address_required).equals(latestDialogText()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(R.id.btn_register));
        // The form is reached only to add the address, so the mail field stays locked.
        assertFalse(activity.findViewById(R.id.et_mail).isEnabled());

        type(R.id.et_city, "Musterstadt");
        type(R.id.et_street, "Hauptstr. 1");
        click(R.id.btn_register);
        assertTrue(shows(R.id.btn_enter_event));
        // Reads the stored user to prove the typed city was saved, not only accepted by the form.
        assertEquals("Musterstadt", DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getCity());
        checkIn("theater");
    }

    @Test
    public void locationNeedingARapidTestIdAdvisesToRegisterOne() {
        registered();
        openLink("https://venue-links.example/qr/testzentrum");
        await(() -> activity.getString(R.string.dlg_initial_uid_message).equals(latestDialogText()));
        assertTrue(shows(R.id.btn_enter_event));
    }

    @Test
    public void wrongCodesAreRefused() {
        registered();
        openLink("https://venue-links.example/qr/gibt-es-nicht");
        // An unknown location code yields a toast and no access screen.
        await(() -> "Unbekannter Ort".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.btn_enter_event);
        // Same path as a scanner check-in: refusing location permission makes the dialog's
        // positive button open the scanner.
        clickInDialog(R.id.btn_wants_permssions);
        answerPermissionRequest(false);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        scan("https://example.org/menu", EBarcodeFormat.QR_CODE);
        assertEquals(activity.getString(R.string.qr_not_valid_event), ShadowToast.getTextOfLatestToast());
        // A code that is not a location link leaves the scanner open for another try.
        assertTrue(shows(R.id.pv_scanner));
    }

    @Test
    public void sameLocationOrAForeignExitIsRefused() {
        registered();
        checkIn("cafe-am-markt");
        openLink("https://venue-links.example/qr/cafe-am-markt");
        awaitToast(R.string.already_checked_in);

        openLink("https://venue-links.example/qr/museum-exit");
        awaitToast(R.string.no_valid_entry);
        // Neither refusal moved the current visit away from the café.
        assertEquals("Café am Markt", text(R.id.tv_event_title));
    }
}
