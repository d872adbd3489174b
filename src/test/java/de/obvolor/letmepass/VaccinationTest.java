/*
 * Checks storing a vaccination certificate image from the camera and from the gallery. A solid
 * blue 60 by 40 bitmap is the image in both tests. Its width or height, read back from
 * pv_certificate's BitmapDrawable, shows that the same picture reached the screen. The title text
 * tells whether a certificate is stored. After a gallery pick, the certificate is also offered
 * through the neutral button of the btn_check_test dialog, both on the entry screen and after a
 * check-in.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * J12 vaccination certificate.
 */
public class VaccinationTest extends AppTest {

    private static Bitmap photo() {
        // Width and height differ, so each test can check one side: 60 after the camera and 40
        // after the gallery.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        return photo;
    }

    private Bitmap shownCertificate() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pv_certificate)).getDrawable()).getBitmap();
    }

    @Test
    public void photoIsStoredShownAndRemoved() {
        registered();
        selectInDrawer(R.id.vaccinated_item);
        assertEquals(activity.getString(R.string.tv_vaccination_certificate_empty), text(R.id.tv_vaccination_certificate_title));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_view_vaccination).getVisibility());

        click(R.id.btn_add_vaccination_photo);
        assertTrue(shows(R.id.btn_take_photo));
        // The photo goes straight to the camera screen's callback, and idle() lets it be stored
        // and shown.
        camera().onPhotoTaken(photo());
        idle();
        // A width of 60 means the image was shown at its own size.
        assertEquals(60, shownCertificate().getWidth());

        click(R.id.btn_exit);
        // After a photo is stored, the title switches to the replace text.
        assertEquals(activity.getString(R.string.tv_vaccination_certificate_replace), text(R.id.tv_vaccination_certificate_title));
        click(R.id.btn_remove_vaccination);
        // Removal needs the dialog's confirmation; afterwards the title is back to the empty text.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.tv_vaccination_certificate_empty), text(R.id.tv_vaccination_certificate_title));
    }

    @Test
    public void galleryImageIsStoredAndOfferedBesideTheTest() throws IOException {
        registered();
        selectInDrawer(R.id.vaccinated_item);
        click(R.id.btn_add_vaccination_gallery);
        // peek keeps the request in place, and receiveResult needs that same chooser intent to
        // deliver the result.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless and the quality argument is ignored for it.
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick returns as a file Uri in the result data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(40, shownCertificate().getHeight());

        click(R.id.btn_exit);
        selectInDrawer(R.id.entry_item);
        click(R.id.btn_check_test);
        // The neutral button of the dialog opened by btn_check_test shows the stored certificate.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shows(R.id.pv_certificate));

        click(R.id.btn_exit);
        // Checking in to a location must not stop the certificate from being offered the same way.
        checkIn("cafe-am-markt");
        click(R.id.btn_check_test);
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shows(R.id.pv_certificate));
    }
}
