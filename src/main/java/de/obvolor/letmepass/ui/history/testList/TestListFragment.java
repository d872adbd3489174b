/*
 * Shows the rapid test history list and, above it, an entry for the currently active test.
 * onCreateView fills the RecyclerView once from the view model's history and hides the placeholder
 * when there is at least one record. The active entry is filled each time the view model's server
 * date LiveData emits, using getActiveRapidTest. Tapping that entry opens RapidTestStateFragment
 * through the view manager passed in with the view model.
 */
package de.obvolor.letmepass.ui.history.testList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.history.HistoryViewModel;
import de.obvolor.letmepass.ui.rapidtest.RapidTestStateFragment;

import java.util.List;

public class TestListFragment extends Fragment
{

	private HistoryViewModel _viewModel;
	private IViewManager _viewManager;

	public TestListFragment( HistoryViewModel viewModel, IViewManager viewManager ) {
		super();
		_viewModel = viewModel;
		_viewManager = viewManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_test_list, container, false);
		// The history is read once here, and the adapter keeps this same list.
		List<RapidTestData> tests = _viewModel.getTestHistory();

		RecyclerView recyclerView = view.findViewById( R.id.rv_test_history );
		recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
		recyclerView.setAdapter( new TestListAdapter( tests ) );

		// With an empty history the placeholder text stays visible.
		if (tests.size() > 0) {
			view.findViewById( R.id.tv_no_test_placeholder ).setVisibility( View.GONE );
		}

		// The observer is bound to the view lifecycle and stops when the view is destroyed. The
		// emitted date itself is unused; each emission just re-renders the active test entry.
		_viewModel.getServerDate().observe( getViewLifecycleOwner(), serverDate -> {
			_setupValidTestEntry( _viewModel.getActiveRapidTest(), view );
		} );

		return view;
	}

	private void onActiveTestClicked( View view ) {
		_viewManager.optionalFragment( RapidTestStateFragment.newInstance( _viewManager ) );
	}

	/**
	 * With null data, both the entry container and the "current test" heading are hidden.
	 */
	private void _setupValidTestEntry( RapidTestData data, View view ) {
		View rvItem = view.findViewById( R.id.container_active_test );
		if (data != null)
		{
			String entry = "" + DateFormatter.formatDateToGermanReadable(data.getRecordedDate());
			String exit = "" + DateFormatter.formatDateToGermanReadable(data.getExpireDate());

			TextView resView = rvItem.findViewById( R.id.h_test_result );
			ImageView imgView = rvItem.findViewById( R.id.h_test_result_image );

			// Each known state sets both the text and the icon. Any other state leaves them as the
			// layout defines.
			switch (data.getState()) {

				case POSITIVE:
					resView.setText( R.string.test_result_positive );
					imgView.setImageDrawable( getContext().getDrawable( R.drawable.ic_kreuz ) );
					break;

				case NEGATIVE:
					resView.setText( R.string.test_result_negative );
					imgView.setImageDrawable( getContext().getDrawable( R.drawable.ic_haken ) );
					break;

				case INVALID:
					resView.setText( R.string.test_result_invalid);
					imgView.setImageDrawable( getContext().getDrawable( R.drawable.ic_kreuz ) );
					break;

				default:
					break;
			}

			((TextView)rvItem.findViewById( R.id.h_location_entry )).setText( entry );
			((TextView)rvItem.findViewById( R.id.h_location_exit )).setText( exit );

			// Without a location, the location view keeps whatever text it already has.
			if (data.getRecordedAt() != null) {
				((TextView)rvItem.findViewById( R.id.h_test_location )).setText( data.getRecordedAt().getName() );
			}
			// Runs on every emission; setting a listener replaces the previous one.
			rvItem.setOnClickListener( v -> {
				onActiveTestClicked( v );
			} );
		}
		else {
			rvItem.setVisibility( View.GONE );
			view.findViewById( R.id.tv_current_test ).setVisibility( View.GONE );
		}
	}
}
