/*
 * Sits between MainFragment and the data services. The constructor fetches the event entry
 * service, the data service manager and the storage service from the DataServiceProvider singleton
 * for the given context, and most methods forward a single call. Check-ins by beacon code and by
 * scanned QR code both set the current location in MODE_CHECKIN, which the fragment observes
 * through getLocationLiveData. hasValidTest looks for a test valid at the server date, or at the
 * device date when none is known yet.
 */
package de.obvolor.letmepass.ui.main;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.storage.IStorageService;
import de.obvolor.letmepass.model.Location;

import java.util.Date;

public class MainViewModel extends ViewModel
{
	public static String TAG = "MainViewModel";

	private Context _context;
	private IEventEntryService _eventEntryService;
	private IDataServiceManager _manager;
	private IStorageService _storage;

	public MainViewModel( Context context )
	{
		this._context = context;
		this._eventEntryService = DataServiceProvider.Instance().getEventEntryService( context );
		_manager = DataServiceProvider.Instance().getDataServiceManager( context );
		_storage = DataServiceProvider.Instance().getStorageService( context );
	}

	public LiveData<Location> getLocationLiveData()
	{
		return _eventEntryService.getCurrentLocation();
	}

	public void updateServerDate() {
		_eventEntryService.updateServerDate();
	}

	/**
	 * The caller picks the check type; MainFragment passes TYPE_BEACON here.
	 */
	public void setEvent( String locationCode, ECheckType eventType ) {
		_eventEntryService.setCurrentLocation( locationCode, ECheckMode.MODE_CHECKIN, eventType );
	}

	public boolean showBtAdviceDialog() {
		return _manager.shouldShowBtAdvice();
	}

	public void storeCustomLocation(final Location location ) {
		_manager.saveCustomEventVisitInDatabase( location );
	}

	public void checkinWithQrCode(final String qrCode ) {
		// The raw scanned string is used as the location code, tagged TYPE_QR.
		_eventEntryService.setCurrentLocation( qrCode, ECheckMode.MODE_CHECKIN, ECheckType.TYPE_QR );
	}

	public boolean hasValidTest() {
		Date today = _getServerDate();
		// Any non-null result counts as a valid test at that date.
		return _manager.getValidTestResult( today ) != null;
	}

	private Date _getServerDate() {
		// getValue reads the latest LiveData value without observing, so it is null until a server
		// date has been set.
		Date serverDate = _eventEntryService.getCurrentServerDate().getValue();
		// Fall back to the local date while no server date is known
		if (serverDate == null) serverDate = new Date();

		return serverDate;
	}

	public boolean hasVaccinationCert() {
		return _storage.getVaccinationCertificate() != null;
	}
}
