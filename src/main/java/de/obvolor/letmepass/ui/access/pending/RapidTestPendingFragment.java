/*
 * Shows a waiting screen while a rapid test result is pending and reacts when the result arrives.
 * The view model is fetched in onActivityCreated, and onStart/onStop start and stop its periodic
 * rechecks, so the view model must exist before onStart. Every status emission may clear the
 * recheck spinner. A NEGATIVE, POSITIVE, INVALID or ERROR result is also passed back to the view
 * model to update the location, and its message is shown in a dialog. The recheck button asks for
 * an immediate check and locks itself for at least one second, and the cross button asks before
 * cancelling the test.
 */
package de.obvolor.letmepass.ui.access.pending;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class RapidTestPendingFragment extends Fragment {
	private RapidTestPendingViewModel _viewModel;

	/**
	 * Millisecond timestamp of when the recheck spinner was shown; -1 means no spinner is running.
	 */
	private double _startedProgress = -1;

	/**
	 * Instances are created only through newInstance.
	 */
	private RapidTestPendingFragment() {
	}

	public static RapidTestPendingFragment newInstance() {
		return new RapidTestPendingFragment();
	}

	// Life cycle

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.waiting_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Button btnRecheck = view.findViewById(R.id.btn_waiting_recheck);
		btnRecheck.setOnClickListener(v -> RapidTestPendingFragment.this.onRecheckButtonClicked(v));

		ImageButton btnCheckout = view.findViewById(R.id.btn_checkout);
		btnCheckout.setOnClickListener(v -> RapidTestPendingFragment.this.onCrossClicked(v));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_viewModel = ViewModelProviders
				.of(this, new ViewModelFactory(getActivity()))
				.get(RapidTestPendingViewModel.class);

		// Runs for every emission while the view lifecycle is active; a null result or a non-final
		// state skips the dialog but still tries to clear the spinner.
		_viewModel.getTestingStatus().observe(getViewLifecycleOwner(), rapidTestResult -> {
			if (rapidTestResult != null) {
				switch (rapidTestResult.getState()) {
					case NEGATIVE:
					case POSITIVE:
					case INVALID:
					case ERROR:
						_viewModel.updateTestingLocation(rapidTestResult);
						getActivity().runOnUiThread(() -> _displayTesterMessage(rapidTestResult.getMessage()));
						break;
				}
			}

			// Clears only once the spinner has shown for a full second; an earlier call is
			// ignored, and the delayed call posted in _setWaitingForResponse clears it instead.
			_setWaitingForResponse(false);
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Safe to use _viewModel here because onActivityCreated runs before onStart.
		_viewModel.startAutoRecheck();
	}

	@Override
	public void onStop() {
		_viewModel.stopAutoRecheck();
		super.onStop();
	}

	// Implementations

	private void onRecheckButtonClicked(View view) {
		_viewModel.manuallyRecheck();
		// The spinner starts after the request is sent, and the button stays disabled until the
		// one-second minimum has passed.
		_setWaitingForResponse(true);
	}

	private void onCrossClicked(View view) {
		new AlertDialog.Builder(getContext()).
				setPositiveButton(R.string.dlg_yes, (dialog, which) -> {
					_viewModel.cancelTesting();
				}).
				setNegativeButton(R.string.dlg_no, null).
				setMessage(R.string.dlg_test_cancel).
				show();
	}

	private void _displayTesterMessage(String message) {
		AlertDialog dialog = new AlertDialog.Builder(getContext()).
				setMessage(message).
				setPositiveButton(R.string.dlg_okay, (dialog1, which) -> {
					dialog1.dismiss();
				}).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void _setWaitingForResponse(boolean waitForResponse) {
		View view = getView();

		// The view can be gone when the delayed handler or a late observer fires, so this returns
		// without touching widgets.
		if (view == null)
			return;

		ProgressBar progressBar = view.findViewById(R.id.progress_btn_recheck);
		Button button = view.findViewById(R.id.btn_waiting_recheck);

		if (waitForResponse) {
			// Saved so the else branch can enforce the one-second minimum display time.
			_startedProgress = System.currentTimeMillis();
			progressBar.setVisibility(View.VISIBLE);
			button.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
			button.setEnabled(false);

			// Force stop progress
			new Handler().postDelayed(() -> _setWaitingForResponse(false), 1000);
		} else {
			// Clears only 1000 ms or more after the start. For example, a start at 5000 and a
			// result at 5400 keep the spinner, while a call at 6000 or later clears it.
			if (_startedProgress != -1 && _startedProgress + 1000 <= System.currentTimeMillis()) {
				// Reset to -1 so a second clearing call, from either the observer or the handler,
				// does nothing.
				_startedProgress = -1;
				progressBar.setVisibility(View.INVISIBLE);
				button.setBackgroundTintList(null);
				button.setEnabled(true);
			}
		}
	}
}
