/*
 * Connects the pending-test screen to the rapid test service and the event entry service. It
 * passes on the service's result LiveData and triggers status checks, either on request or from a
 * Timer that runs between startAutoRecheck and stopAutoRecheck. A final result is turned into a
 * localized label and handed, together with the result, to the event entry service to update the
 * location. The Context given at construction is kept for reading string resources.
 */
package de.obvolor.letmepass.ui.access.pending;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.rapidTest.IRapidTestService;
import de.obvolor.letmepass.model.RapidTestResult;

import java.util.Timer;
import java.util.TimerTask;

public class RapidTestPendingViewModel extends ViewModel {

	// Members

	private IRapidTestService _rapidTestService = null;
	private IEventEntryService _eventEntryService = null;

	/**
	 * Non-null only between startAutoRecheck and stopAutoRecheck.
	 */
	private Timer _timer = null;

	private Context _context = null;

	// Constructor
	public RapidTestPendingViewModel(Context context) {
		_rapidTestService = DataServiceProvider.Instance().getRapidTestService(context);
		_eventEntryService = DataServiceProvider.Instance().getEventEntryService(context);
		_context = context;
	}

	// Interface

	public LiveData<RapidTestResult> getTestingStatus() { return _rapidTestService.getTestingResults(); }

	public void manuallyRecheck() { _rapidTestService.checkTesterStatus(); }

	public void startAutoRecheck() {
		_timer = new Timer();
		// The first check runs 1000 ms after start, then every 60000 ms, on the Timer's own
		// background thread rather than the UI thread.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				_rapidTestService.checkTesterStatus();
			}
		}, 1000, 60000);
	}

	public void stopAutoRecheck() {
		if (_timer != null) {
			// Cancel stops all future runs; setting the field to null makes a repeated stop a
			// no-op.
			_timer.cancel();
			_timer = null;
		}
	}

	public void cancelTesting() {
		// The localized cancel message is read here so the service receives plain text.
		String canceledText = _context.getResources().getString(R.string.test_result_canceled_message);
		_rapidTestService.userCanceledTesting(canceledText);
	}

	public void updateTestingLocation(RapidTestResult rapidTestResult) {
		// Returns without any update if either is null; states other than the four cases below
		// also change nothing.
		if (rapidTestResult == null || _context == null)
			return;

		switch (rapidTestResult.getState()) {
			case NEGATIVE: {
				String resultText = _context.getResources().getString(R.string.test_result_negative);
				_eventEntryService.updateLocationWithTestResult(resultText, rapidTestResult);
			}
			break;
			case POSITIVE: {
				String resultText = _context.getResources().getString(R.string.test_result_positive);
				_eventEntryService.updateLocationWithTestResult(resultText, rapidTestResult);
			}
			break;
			case INVALID: {
				String resultText = _context.getResources().getString(R.string.test_result_invalid);
				_eventEntryService.updateLocationWithTestResult(resultText, rapidTestResult);
			}
			break;
			case ERROR: {
				// ERROR is recorded with the canceled label, not a separate error text.
				String resultText = _context.getResources().getString(R.string.test_result_canceled);
				_eventEntryService.updateLocationWithTestResult(resultText, rapidTestResult);
			}
			break;
		}
	}
}
