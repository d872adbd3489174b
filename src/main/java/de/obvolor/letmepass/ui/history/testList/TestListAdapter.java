/*
 * Binds a list of rapid test records to the rows of a RecyclerView, one row per record in list
 * order. onCreateViewHolder inflates a row, and the holder looks up its five child views once.
 * onBindViewHolder turns each record's state, dates and location into display values and passes
 * them to the holder's updateData. The adapter keeps the list reference until its own updateData
 * swaps it and rebinds every row.
 */
package de.obvolor.letmepass.ui.history.testList;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.model.RapidTestData;

import java.util.List;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.HistoryViewHolder>
{

	/**
	 * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
	 * must be non-null, and positions index straight into it.
	 */
	private List<RapidTestData> _data;

	TestListAdapter( List<RapidTestData> data ) {
		_data = data;
	}

	@NonNull
	@Override
	public HistoryViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
		LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );
		View view = layoutInflater.inflate( R.layout.test_list_item, parent, false );
		return new HistoryViewHolder( view );
	}

	@Override
	public void onBindViewHolder( @NonNull final HistoryViewHolder holder, final int position ) {

		// Only even rows get the translucent white background, which gives the list its stripes;
		// a reused view of an even row loses it on an odd one.
		if (position % 2 == 0) {
			holder.itemView.setBackgroundColor( Color.parseColor( "#33FFFFFF" ) );
		} else {
			holder.itemView.setBackgroundColor( Color.TRANSPARENT );
		}

		RapidTestData data = _data.get( position );

		// Starts as the invalid text, so any state other than NEGATIVE or POSITIVE, such as
		// INVALID, keeps this string.
		int resCode = R.string.test_result_invalid;
		switch (data.getState()) {
			case NEGATIVE:
				resCode = R.string.test_result_negative;
				break;

			case POSITIVE:
				resCode = R.string.test_result_positive;
			default:
				break;
		}

		String recordedAt = "" + DateFormatter.formatDateToGermanReadable(data.getRecordedDate());
		String validDate = "" + DateFormatter.formatDateToGermanReadable(data.getExpireDate());
		// A record with no location shows "-" instead of a name.
		String recordedLocation = data.getRecordedAt() != null ? data.getRecordedAt().getName() : "-";
		// The icon flag is true for every state except NEGATIVE. So POSITIVE and INVALID rows both
		// get ic_kreuz, and only NEGATIVE rows get ic_haken.
		holder.updateData(resCode, recordedAt, validDate, data.getState() != ERapidTestState.NEGATIVE, recordedLocation);
	}

	@Override
	public int getItemCount() {
		return _data.size();
	}

	public void updateData( List<RapidTestData> data ) {
		_data = data;

		// No per-item diff is computed, so every visible row is rebound from the new list.
		notifyDataSetChanged();
	}


	public class HistoryViewHolder extends RecyclerView.ViewHolder {

		TextView _titleView;
		TextView _createdView;
		TextView _expiresView;
		ImageView _resultImageView;
		TextView _locationView;

		public HistoryViewHolder( @NonNull View itemView ) {
			super( itemView );

			// The recorded date goes into the view with id h_location_entry, and the expiry date
			// into h_location_exit.
			_titleView = itemView.findViewById( R.id.h_test_result );
			_createdView = itemView.findViewById( R.id.h_location_entry );
			_expiresView = itemView.findViewById( R.id.h_location_exit );
			_resultImageView = itemView.findViewById( R.id.h_test_result_image );
			_locationView = itemView.findViewById( R.id.h_test_location );
		}

		/**
		 * isRedColor true selects ic_kreuz, false selects ic_haken. The drawable is loaded from
		 * the image view's own context.
		 */
		void updateData( int titleCode, String created, String expires, boolean isRedColor, String location) {
			_titleView.setText( titleCode );
			_createdView.setText( created );
			_expiresView.setText( expires );
			_resultImageView.setImageDrawable(_resultImageView.getContext().getDrawable(isRedColor ? R.drawable.ic_kreuz : R.drawable.ic_haken));
			_locationView.setText( location );
		}
	}

}
