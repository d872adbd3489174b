/*
 * Stores a rapid-test ID from a uid link, reads it back from the current user, and checks the
 * rapid-test ID screen in three states. These are no ID, an ID while not checked in, and an ID
 * while checked in, which is shown as a QR code.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;

/**
 * J13 rapid-test ID.
 */
public class RapidTestIdTest extends AppTest {

    private String storedUid() {
        return DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getUid();
    }

    @Test
    public void linkStoresAndClearsTheId() {
        registered();
        openLink("https://venue-links.example/uid/TID-42");
        assertEquals("TID-42", storedUid());
        assertEquals(activity.getString(R.string.toast_uid_updated), ShadowToast.getTextOfLatestToast());
        // A uid link with x as its ID stores an empty string rather than x.
        openLink("https://venue-links.example/uid/x");
        assertEquals("", storedUid());
    }

    @Test
    public void withoutIdTheScreenOffersTheRegistration() {
        registered();
        click(R.id.btn_rapidtest_id);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_questionmark).getVisibility());
        click(R.id.btn_register_uid);
        // The registration button starts an ACTION_VIEW intent for the configured URL instead of
        // opening a screen of the app.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.url_register_rapidtest_id), page.getDataString());
    }

    @Test
    public void registeredIdIsSaidOrShownAsQrCodeWhenCheckedIn() {
        registered();
        openLink("https://venue-links.example/uid/TID-42");
        click(R.id.btn_rapidtest_id);
        // Before check-in, a stored ID only yields a dialog.
        assertEquals(activity.getString(R.string.dlg_uid_registered), latestDialogText());

        checkIn("cafe-am-markt");
        click(R.id.btn_rapidtest_id);
        assertTrue(shows(R.id.iv_qr_code));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_questionmark).getVisibility());
        // A set drawable shows that a QR image was generated.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_qr_code)).getDrawable());
    }
}
