/*
 * Lists past visits and lets the user add a custom visit or edit an existing custom one through
 * CustomHistoryDlg. The add button opens the dialog with no location, and a click on a custom row
 * opens it with that row's location. In both cases the result comes back into onAddHistory, which
 * stores the visit and reloads the sorted list into the adapter. The empty-state text is hidden
 * whenever the list has entries.
 */
package de.obvolor.letmepass.ui.history.eventList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.ui.history.HistoryViewModel;
import de.obvolor.letmepass.ui.history.historyAddDialog.CustomHistoryDlg;

/**
 * List of all completed events
 */
public class EventListFragment extends Fragment {
    private HistoryViewModel _viewModel;
    private HistoryListAdapter _adapter;
    private TextView _eventsAreEmpty;

    public EventListFragment(HistoryViewModel viewModel) {
        _viewModel = viewModel;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_event_history);

        _eventsAreEmpty = view.findViewById(R.id.tv_eventlist_empty);

        FloatingActionButton addEventBtn = view.findViewById(R.id.fab_add);
        addEventBtn.setOnClickListener(v -> {
            // A null location puts the dialog in add mode, with the start set to the current time
            // and all fields editable.
            CustomHistoryDlg dlg = new CustomHistoryDlg(this::onAddHistory,null);
            dlg.show(getChildFragmentManager(), "AddHistoryDlg");
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list from getEventHistory is already sorted newest first; the adapter keeps it as
        // given.
        recyclerView.setAdapter(_adapter = new HistoryListAdapter(_viewModel.getEventHistory()));
        // The adapter only forwards clicks on custom rows, so only those can be edited.
        _adapter.setListener(this::onHistoryItemClicked);

        // The text is only ever hidden by this code, never made visible again.
        if (_adapter.getItemCount() != 0)
            _eventsAreEmpty.setVisibility(View.GONE);

        return view;
    }

    public void onAddHistory(Location location) {
        _viewModel.storeCustomLocation(location);
        Toast.makeText(getContext(), R.string.toast_history_saved, Toast.LENGTH_SHORT).show();
        // Reloading the sorted history puts a saved or edited entry at its check-in position. The
        // history is no longer empty.
        _adapter.updateData(_viewModel.getEventHistory());
        _eventsAreEmpty.setVisibility(View.GONE);
    }

    public void onHistoryItemClicked(Location location) {
        // Passing the clicked location opens the dialog in edit mode, where name and start are
        // locked.
        CustomHistoryDlg dlg = new CustomHistoryDlg(this::onAddHistory,location);
        dlg.show(getChildFragmentManager(), "AddHistoryDlg");
    }
}
