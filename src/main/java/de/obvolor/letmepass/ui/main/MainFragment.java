/*
 * Home screen with three actions: event check-in, adding a private history entry, and viewing test
 * or vaccination status. Check-in passes through a permission step. An explanation dialog may
 * appear first, then location permission is requested if missing, and the EventDialog opens either
 * directly or from onRequestPermissionsResult. Picking an event or scanning a venue link sets the
 * current location in the view model. Whenever that location LiveData emits a non-null value, the
 * fragment moves on to the next screen. The view model is only created in onActivityCreated, so
 * listeners built in onCreateView reach it only when they are invoked later.
 */
package de.obvolor.letmepass.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.PermissionChecker;
import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.EPermissionRequest;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;
import de.obvolor.letmepass.ui.camera.CameraFragment;
import de.obvolor.letmepass.ui.eventDialog.EventDialog;
import de.obvolor.letmepass.ui.history.historyAddDialog.CustomHistoryDlg;
import de.obvolor.letmepass.ui.permissionExDialog.PermissionExDialog;
import de.obvolor.letmepass.ui.rapidtest.RapidTestStateFragment;
import de.obvolor.letmepass.ui.vaccinationCertificate.VaccinationCertificateFragment;

public class MainFragment extends Fragment
{

	private MainViewModel _viewModel;
	private EventDialog _eventDialog;
	private IViewManager _viewManager;

	/**
	 * Private; instances come only from newInstance, which supplies the view manager.
	 */
	private MainFragment( IViewManager viewManager )
	{
		_viewManager = viewManager;
	}

	public static MainFragment newInstance( IViewManager viewManager )
	{
		return new MainFragment(viewManager);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState )
	{

		View view = inflater.inflate( R.layout.main_fragment, container, false );

		_eventDialog = new EventDialog( false );
		_eventDialog.setOnClickListener( new EventDialog.OnClickListener() {
			@Override
			public void onItemClicked( int position )
			{
				// The tapped entry's location code is checked in as a beacon event.
				String locationCode = _eventDialog.getData( position ).getLocationCode();

				_viewModel.setEvent( locationCode, ECheckType.TYPE_BEACON );
			}

			@Override
			public void onQrRequested()
			{
				CameraFragment scanner = CameraFragment.getScanner( _viewManager,
						( String qrCode, EBarcodeFormat type, boolean usedLink) -> {

							// A venue link checks in directly. Any other code only shows a toast,
							// and the scanner stays open.
							if (usedLink)
							{
								_viewModel.checkinWithQrCode( qrCode );
							} else
							{
								Toast.makeText( getContext(), R.string.qr_not_valid_event, Toast.LENGTH_LONG ).show();
							}
							return false; // We do not change view yet
						} );

				// The scanner is opened as an optional fragment on top of this screen.
				_viewManager.optionalFragment( scanner );
			}

			@Override
			public void onDismissed() {

			}
		} );

		Button startBtEventEntry = view.findViewById( R.id.btn_enter_event );
		// A tap goes through the permission and explanation checks before any scan starts.
		startBtEventEntry.setOnClickListener( v -> _showPermissionExplanation() );
		startBtEventEntry.setText( R.string.btn_enter_event );
		Button enterHistoryBtn = view.findViewById( R.id.btn_enter_private );
		enterHistoryBtn.setOnClickListener( v -> _openCreateHistoryDlg( v ) );

		ImageButton rapidStateBtn = view.findViewById( R.id.btn_check_test );
		rapidStateBtn.setOnClickListener( v -> _openRapidTestStateFragment( v ) );

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Refreshes the server date on every resume, so hasValidTest compares against a current
		// date.
		_viewModel.updateServerDate();
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// The view model is scoped to this fragment and built by a factory given the activity.
		_viewModel = ViewModelProviders.of( this, new ViewModelFactory( getActivity() ))
				.get( MainViewModel.class );

		_viewModel.getLocationLiveData().observe(
				getViewLifecycleOwner(),
				(Location location) -> {
					// Null values are ignored. Any non-null location, whether from a beacon pick
					// or a QR check-in, advances to the next fragment.
					if (location != null)
						_viewManager.nextFragment();
				} );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
	                                        @NonNull int[] grantResults )
	{
		// For the location request code the dialog opens whatever grantResults holds, so the event
		// list appears after the prompt either way.
		if (requestCode == EPermissionRequest.PERMISSION_LOCATION.getValue())
		{
			// The isAdded check keeps the single dialog instance from being shown twice.
			if (!_eventDialog.isAdded())
				_eventDialog.show( getChildFragmentManager(), "EventDlg" );
		}
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	private void _showPermissionExplanation()
	{
		boolean isLocationGranted = PermissionChecker.checkForLocationPermission( getContext() );
		boolean isLocServiceOn = PermissionChecker.checkForLocationServices( getContext() );

		// With both permission and location services on, no explanation is shown. Otherwise the
		// dialog appears only if the view model asks for it; if not, the scan path runs directly
		// and requests permission there when needed.
		if (isLocationGranted && isLocServiceOn)
		{
			_startEventScan();
		}
		else if (_viewModel.showBtAdviceDialog())
		{
			final PermissionExDialog permDlg = new PermissionExDialog();
			// Continuing from the explanation dialog enters the same scan path.
			permDlg.setOnContinueListener( () -> {
				_startEventScan();
			} );

			if ( !permDlg.isAdded() )
				permDlg.show( getChildFragmentManager(), "PermissionExDialog" );
		}
		else
		{
			_startEventScan();
		}
	}

	private void _startEventScan() {
		// Check if location permission was granted yet
		if (!PermissionChecker.checkForLocationPermission( getContext() ))
		{
			// Request permission, will call onRequestPermissionResult(..)
			requestPermissions(
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					EPermissionRequest.PERMISSION_LOCATION.getValue() );
		}
		else
		{
			if (!_eventDialog.isAdded())
				_eventDialog.show( getChildFragmentManager(), "EventDlg" );
		}
	}

	private void _openCreateHistoryDlg( View view ) {
		// The saved location is handed to _onAddHistory; the second constructor argument is null.
		CustomHistoryDlg dlg = new CustomHistoryDlg( (location) -> {
			_onAddHistory( location );
		}, null );

		dlg.show( getChildFragmentManager(), "AddHistoryDlg" );
	}

	private void _openRapidTestStateFragment( View view ) {
		// With a stored vaccination certificate, a dialog lets the user choose between the test
		// and the certificate. Without one, the test check runs directly.
		if (_viewModel.hasVaccinationCert())
		{
			new AlertDialog.Builder( getContext() )
				.setTitle( R.string.dlg_view_test_result_title )
				.setPositiveButton( R.string.dlg_view_test,(dialog, which) -> {
					_showRapidTest();
				} )
				.setNeutralButton( R.string.dlg_view_vaccination_cert, (dialog, which) -> {
					_viewManager.optionalFragment(
							VaccinationCertificateFragment.newInstance( _viewManager )
					);
				} ).show();
		}
		else
		{
			_showRapidTest();
		}
	}

	private void _showRapidTest() {
		// The test state screen opens only when a test is valid at the server date; otherwise a
		// toast reports that there are no tests.
		if (_viewModel.hasValidTest())
		{
			_viewManager.optionalFragment( RapidTestStateFragment.newInstance( _viewManager ) );
		}
		else
		{
			Toast.makeText( getContext(), R.string.test_result_no_tests, Toast.LENGTH_LONG ).show();
		}
	}

	private void _onAddHistory( final Location location ) {
		// The shown code checks no outcome, so the confirmation toast follows every call.
		_viewModel.storeCustomLocation( location );

		Toast.makeText( getContext(), R.string.toast_history_saved, Toast.LENGTH_SHORT ).show();
	}

}
