/*
 * Checks the screen that asks for extra answers when a venue link needs more information for the
 * check-in. A registered user opens the theater link and waits for the send button. The tests then
 * work on the children of requested_fields_layout by index: child 1 starts a barcode scan, child 3
 * is an EditText and child 4 a CheckBox. Incomplete answers are refused with a toast, while
 * complete ones replace the field layout with the ticket view. The last test appends a field to
 * the current location's list and redraws the view to check the new field's input type.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.model.RequestField;
import de.obvolor.letmepass.ui.access.requestedFields.RequestedFieldsView;

/**
 * J7: a location asks for more information, the answers complete the check-in.
 */
public class RequestedFieldsTest extends AppTest {

    @Test
    public void answersCompleteTheCheckInAndTheTicketShows() {
        registered();
        // The indices used below rely on the request text and field order this link's location
        // delivers.
        openLink("https://venue-links.example/qr/theater");
        await(() -> shows(R.id.btn_send_ticket_info));
        assertEquals("Bitte ergänzen Sie Ihre Ticketdaten.", text(R.id.tv_enter_ticket_info));

        // below the request text: the ticket button, the seat's name and field, the checkbox
        LinearLayout fields = activity.findViewById(R.id.requested_fields_layout);
        // Clicking child 1 opens the scanner; idle() lets it appear before scan() hands it a
        // result.
        fields.getChildAt(1).performClick();
        idle();
        // After the scan the screen must return to the form, still showing the send button.
        scan("TICKET-4711", EBarcodeFormat.CODE_128);
        assertTrue(shows(R.id.btn_send_ticket_info));
        ((EditText) fields.getChildAt(3)).setText("12");
        ((CheckBox) fields.getChildAt(4)).setChecked(true);
        // The ticket, the seat field and the checkbox are all filled here, so the send goes
        // through.
        click(R.id.btn_send_ticket_info);

        await(() -> activity.findViewById(R.id.ticket_container).getVisibility() == View.VISIBLE);
        // The field layout is removed from the view tree, not just hidden, so findViewById returns
        // null.
        assertNull(activity.findViewById(R.id.requested_fields_layout));
        assertEquals("TICKET-4711", text(R.id.ticket_text));
        // A drawable on ticket_barcode shows a barcode image was built from the scanned ticket
        // text.
        assertNotNull(((ImageView) activity.findViewById(R.id.ticket_barcode)).getDrawable());
        assertEquals("Stadttheater", text(R.id.tv_event_title));
    }

    @Test
    public void missingAnswersAreNotSent() {
        registered();
        openLink("https://venue-links.example/qr/theater");
        await(() -> shows(R.id.btn_send_ticket_info));
        LinearLayout fields = activity.findViewById(R.id.requested_fields_layout);

        // With nothing answered the refusal uses qr_information_empty, read synchronously after
        // the click.
        click(R.id.btn_send_ticket_info);
        assertEquals(activity.getString(R.string.qr_information_empty), ShadowToast.getTextOfLatestToast());

        fields.getChildAt(1).performClick();
        idle();
        scan("TICKET-4711", EBarcodeFormat.CODE_128);
        click(R.id.btn_send_ticket_info);
        // With only the ticket scanned, the empty seat and checkbox give the different
        // information_empty text.
        assertEquals(activity.getString(R.string.information_empty), ShadowToast.getTextOfLatestToast());
        // The pause gives a wrongly sent request time to change the screen; the button must still
        // show.
        pause();
        assertTrue(shows(R.id.btn_send_ticket_info));
    }

    @Test
    public void plainFieldTakesText() {
        registered();
        openLink("https://venue-links.example/qr/theater");
        await(() -> shows(R.id.btn_send_ticket_info));
        // a location that also asks for a plain field, such as a companion's name
        DataServiceProvider.Instance().getEventEntryService(activity).getCurrentLocation().getValue().getRequestedInformation()
                .add(new Gson().fromJson("{\"id\":\"companion\",\"name\":\"Begleitung\",\"valid\":\"\"}", RequestField.class));
        // Walks up from the layout until the RequestedFieldsView is found, because the layout sits
        // somewhere inside it; the loop relies on such an ancestor existing.
        ViewParent view = activity.findViewById(R.id.requested_fields_layout).getParent();
        while (!(view instanceof RequestedFieldsView)) {
            view = view.getParent();
        }
        ((RequestedFieldsView) view).displayRequestedFields();
        LinearLayout fields = activity.findViewById(R.id.requested_fields_layout);
        // displayRequestedFields rebuilds the children, and the appended field ends up as the last
        // child.
        EditText companion = (EditText) fields.getChildAt(fields.getChildCount() - 1);
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits, so only the input class
        // is compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, companion.getInputType() & InputType.TYPE_MASK_CLASS);
    }
}
