/*
 * Holds the location shown on the access screen and forwards the screen's actions to the
 * event-entry, rapid-test, storage and data services obtained from `DataServiceProvider` for the
 * activity. Most methods dereference `_currentLocation`, so the fragment calls
 * `setCurrentLocation` from its location observer first. Leaving comes in three forms: a local
 * checkout record plus clearing the location, a server checkout request carrying the register
 * token, and setting a given location code in checkout mode.
 */
package de.obvolor.letmepass.ui.access;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.iid.FirebaseInstanceId;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.common.utils.enums.ERequestedFieldId;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.rapidTest.IRapidTestService;
import de.obvolor.letmepass.dataservices.services.storage.IStorageService;
import de.obvolor.letmepass.dataservices.webservices.dtos.CheckInAndOutDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestResult;
import de.obvolor.letmepass.model.RequestField;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessViewModel extends ViewModel {
    private IDataServiceManager _dataManager;
    private IEventEntryService _eventEntryService;
    private Location _currentLocation;
    private IRapidTestService _rapidTestService;
    private IStorageService _storageService;

    public AccessViewModel(Activity activity) {
        _dataManager = DataServiceProvider.Instance().getDataServiceManager(activity);
        _eventEntryService = DataServiceProvider.Instance().getEventEntryService(activity);
        _rapidTestService = DataServiceProvider.Instance().getRapidTestService(activity);
        _storageService = DataServiceProvider.Instance().getStorageService(activity);
    }

    public LiveData<Location> getLiveLocation() {
        return _eventEntryService.getCurrentLocation();
    }

    public LiveData<RapidTestResult> getLiveTestingState() {
        return _rapidTestService.getTestingResults();
    }

    public void setCurrentLocation(Location location) {
        _currentLocation = location;
    }

    public void sendCheckinWithTicketInfo(List<String> values) {
        if (_currentLocation != null) {
            List<RequestField> requestFields = _currentLocation.getRequestedInformation();
            // Values are written to the requested fields by index, so the list must not be longer
            // than the location's field list.
            for (int i = 0; i < values.size(); i++) {
                requestFields.get(i).setValue(values.get(i));
            }

            // The check-in is restarted for the same location code with an unknown check type and
            // the filled fields.
            LocationInfoDto locationInfoDto = new LocationInfoDto(_currentLocation.getLocationCode(), ECheckType.TYPE_UNKNOWN, "", "");
            _eventEntryService.startCheckinWorkflow(locationInfoDto, requestFields);
        }
    }

    public void leaveEvent() {
        // Records the checkout of the LiveData location at the device's current time, then clears
        // the entry service's location in checkout mode using the user's last check-in type.
        _dataManager.checkOutOfEvent(_eventEntryService.getCurrentLocation().getValue(), new Date());
        _eventEntryService.setCurrentLocation(null, ECheckMode.MODE_CHECKOUT, ECheckType.fromString(_dataManager.getCurrentUserReadable().getLastCheckinType()));
    }

    public void checkOutOfEvent() {
        // The request carries the location code, register token, visit id, last check-in type and
        // the Firebase instance token; the other text fields are empty.
        CheckInAndOutDto checkInAndOutDto = new CheckInAndOutDto(_currentLocation.getLocationCode(),
                _dataManager.getCurrentUserReadable().getRegisterToken(),
                _currentLocation.getVisitId(),
                "",
                ECheckMode.MODE_CHECKOUT,
                _dataManager.getCurrentUserReadable().getLastCheckinType(),
                "",
                "",
                FirebaseInstanceId.getInstance().getToken());

        _eventEntryService.makeCheckOutRequest(checkInAndOutDto);
    }

    public void cancelEvent(String locationCode, ECheckType eCheckType) {
        _eventEntryService.setCurrentLocation(locationCode, ECheckMode.MODE_CHECKOUT, eCheckType);
    }

    public User getCurrentUser() {
        return _dataManager.getCurrentUserReadable();
    }

    public int getShakeColor() {
        // -1 when the user has no last location, which the fragment reads as no shake colour.
        return _dataManager.getCurrentUserReadable().getLastLocation() == null ? -1 : _dataManager.getCurrentUserReadable().getLastLocation().getShakeColor();
    }

    public Location getCurrentLocation() {
        return _currentLocation;
    }

    public List<RequestField> getRequestedInformation() {
        List<RequestField> affectedFields = _currentLocation.getRequestedInformation();
        // When a UID is required, AG_TEST fields are removed from the location's own list, so the
        // removal persists for later calls.
        if (affectedFields != null && _currentLocation.getRequiresUid()) {
            // iterate over a copy so removing from the original list is safe
            for (RequestField field : new ArrayList<>(affectedFields)) {
                if (ERequestedFieldId.AG_TEST.getValue().equals(field.getId())) {
                    affectedFields.remove(field);
                }
            }
        }
        return affectedFields;
    }

    public void checkIfEventExpired() {
        // Only enterable locations without requested fields expire. For example, expire 10:00 and
        // device time 10:05 leads to `leaveEvent`.
        if (_currentLocation != null && _currentLocation.getRequestedInformation() == null) {
            if (_currentLocation.getCanEnter()) {
                if (_currentLocation.getExpire().before(new Date())) {
                    leaveEvent();
                }
            }
        }
    }

    public void updateServerDate() {
        _eventEntryService.updateServerDate();
    }

    public void checkOutWithQrCode(String locationCode) {
        _eventEntryService.setCurrentLocation(locationCode, ECheckMode.MODE_CHECKOUT, ECheckType.TYPE_QR);
    }

    public boolean shouldLogout() {
        boolean shouldLogout = true;
        // Always true when entry is allowed. Otherwise true only for a POSITIVE, ERROR or INVALID
        // test; a null result, TESTING or NEGATIVE gives false, and the fragment then leaves
        // without asking.
        if (!_currentLocation.getCanEnter()) {
            RapidTestResult result = getLiveTestingState().getValue();
            shouldLogout = result != null && (result.getState() == ERapidTestState.POSITIVE
                    || result.getState() == ERapidTestState.ERROR
                    || result.getState() == ERapidTestState.INVALID);
        }
        return shouldLogout;
    }

    public boolean hasValidTest() {
        Date serverDate =_getServerDate();
        return _dataManager.getValidTestResult(serverDate) != null;
    }

    public void storeTicketInfo(String content, EBarcodeFormat format) {
        _eventEntryService.setTicketInfo(content, format);
    }

    private Date _getServerDate() {
        Date serverDate = _eventEntryService.getCurrentServerDate().getValue();
        // Falls back to the device clock until the server date is known.
        if (serverDate == null) {serverDate = new Date();}
        return serverDate;
    }

    public boolean hasVaccinationCert() {
        return _storageService.getVaccinationCertificate() != null;
    }
}
