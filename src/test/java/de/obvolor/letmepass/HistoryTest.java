/*
 * Works through the history screen opened from the drawer. It covers the visit list with the
 * newest visit first, private visits added and completed through a dialog, the empty hint, and the
 * tests tab with the active test shown above older ones. Lists are RecyclerViews that bind rows
 * only after layout, so each read follows a layout pass. The completion dialog is reached through
 * the fragment tree, so its end-time callback can be called directly without the time picker.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.ui.history.eventList.EventListFragment;
import de.obvolor.letmepass.ui.history.historyAddDialog.CustomHistoryDlg;

/**
 * J11 history: visits, private visits, tests.
 */
public class HistoryTest extends AppTest {

    private void openHistory() {
        selectInDrawer(R.id.history_item);
        layout();
    }

    private RecyclerView visits() {
        RecyclerView list = activity.findViewById(R.id.rv_event_history);
        // Lays out before returning, so rows read by position have bound view holders.
        layout();
        return list;
    }

    private String row(RecyclerView list, int position, int id) {
        // Throws a NullPointerException when the row at that position is not bound.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private CustomHistoryDlg historyDialog() {
        // Relies on the history screen being the second fragment of the activity's manager; its
        // child manager holds the pager's pages.
        for (Fragment page : activity.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager().getFragments()) {
            if (page instanceof EventListFragment) {
                // The dialog lives in the visit list's child manager under the tag AddHistoryDlg;
                // null is returned if it is not showing.
                return (CustomHistoryDlg) page.getChildFragmentManager().findFragmentByTag("AddHistoryDlg");
            }
        }
        throw new AssertionError("no visit list");
    }

    private void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void visitsNewestFirstAndPrivateVisitsAddedAndCompleted() throws InterruptedException {
        registered();
        checkIn("cafe-am-markt");
        Thread.sleep(1000); // the server's check-in times count seconds
        openLink("https://venue-links.example/qr/museum");
        await(() -> text(R.id.tv_event_title).equals("Stadtmuseum"));
        openHistory();
        RecyclerView list = visits();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Stadtmuseum", row(list, 0, R.id.h_location_name));
        assertEquals("Café am Markt", row(list, 1, R.id.h_location_name));

        click(R.id.fab_add);
        clickInDialog(R.id.btn_save_history);
        // Saving with an empty title is refused with a toast and adds nothing.
        assertEquals(activity.getString(R.string.information_empty), ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.et_history_title, "Oma besuchen");
        clickInDialog(R.id.btn_save_history);
        click(R.id.fab_add);
        typeInDialog(R.id.et_history_title, "Chorprobe");
        clickInDialog(R.id.btn_save_history);
        list = visits();
        // Two visits plus the two private ones, since the empty save added none. The newest
        // private visit has no end yet and comes first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.tv_no_exit), row(list, 0, R.id.h_location_exit));

        // completing the newest private visit: its end cannot lie before its start
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // A private visit being completed keeps its title locked.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.et_history_title).isEnabled());
        String start = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_start_time)).getText().toString();
        // Hour 0 and minute 0 give the earliest time of the day, which lies before the start time
        // and must be raised to it.
        historyDialog()._endTimeSet(null, 0, 0);
        assertEquals(start, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_end_time)).getText().toString());
        clickInDialog(R.id.btn_save_history);
        list = visits();
        // Completing edits the row in place, so there are still four rows, and the first now has
        // an end.
        assertEquals(4, list.getAdapter().getItemCount());
        assertNotEquals(activity.getString(R.string.tv_no_exit), row(list, 0, R.id.h_location_exit));
    }

    @Test
    public void firstPrivateVisitReplacesTheEmptyHint() {
        registered();
        openHistory();
        // With no visits the list shows its empty hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_eventlist_empty).getVisibility());
        click(R.id.fab_add);
        typeInDialog(R.id.et_history_title, "Oma besuchen");
        clickInDialog(R.id.btn_save_history);
        assertEquals(1, visits().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_eventlist_empty).getVisibility());
    }

    @Test
    public void olderTestsAreListedBelowTheActiveOne() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        // Dismisses the result dialog so the checkout button can be reached.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        click(R.id.btn_checkout);
        // Leaves the location before the second visit to the test centre.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> shows(R.id.btn_enter_event));
        testedAtTheTestCentre("negative", "Max Mustermann");

        // The tests page is then selected directly, without animation, before the layout pass.
        openHistory();
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        layout();
        RecyclerView older = activity.findViewById(R.id.rv_test_history);
        // The first test is now the older one in the list; the second is shown separately as the
        // active test.
        assertEquals(1, older.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_test_placeholder).getVisibility());
        View active = activity.findViewById(R.id.container_active_test);
        assertEquals(activity.getString(R.string.test_result_negative),
                ((TextView) active.findViewById(R.id.h_test_result)).getText().toString());
        active.performClick();
        idle();
        // Tapping the active test opens its detail with the state text.
        assertTrue(shows(R.id.tv_state));
    }
}
