/*
 * Gives MainActivity access to the data services. The constructor takes the config, data manager,
 * event entry and rapid test services from DataServiceProvider and routes the manager's config,
 * error and missing-info callbacks to the activity. It then requests the config links and creates
 * a UUID when none is stored yet. _config is filled only when the activity stores a config through
 * setConfigObject from onConfig. The remaining methods wrap user actions such as deep-link
 * check-in and uid storage, and manage the rapid test advice flag.
 */
package de.obvolor.letmepass;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.config.IConfigService;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.rapidTest.IRapidTestService;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.model.ConfigObject;
import de.obvolor.letmepass.model.databaseObjects.User;

public class MainActivityViewModel extends ViewModel {

    public static String TAG = MainActivityViewModel.class.getSimpleName();

    private Context _context;

    private ConfigObject _config;

    private IConfigService _configService;
    private IDataServiceManager _manager;
    private IEventEntryService _entryService;
    private IRapidTestService _testService;

    /**
     * Each callback checks for null, so a view model built without a callback still works but
     * reports nothing.
     */
    public MainActivityViewModel(Context context, MainActivityCallback callback) {
        _context = context;

        _configService = DataServiceProvider.Instance().getConfigService(_context);
        _manager = DataServiceProvider.Instance().getDataServiceManager(_context);
        _entryService = DataServiceProvider.Instance().getEventEntryService(_context);
        _testService = DataServiceProvider.Instance().getRapidTestService(_context);

        _manager.setConfigCallback(configObject -> {
            if ( callback != null)
                callback.onConfig(configObject);
        });

        _manager.setErrorCallback(errorObject -> {
            if ( callback != null)
                callback.onError(errorObject);
        });

        _manager.setMissingInfoCallback(() -> {
            if ( callback != null)
                callback.onMissingInfo();
        });

        _configService.getConfigLinks();

        //create the UUID in case of first startup
        if (_manager.getUUID().isEmpty())
            _manager.createUUID();
    }

    public void setConfigObject(ConfigObject config) {
        _config = config;
    }

    /**
     * Returns null until the activity stores a config, so callers check for null before use.
     */
    public ConfigObject getConfig() {
        return _config;
    }

    /**
     * gets the current user from the local database
     *
     * @return the current user
     */
    public User getCurrentUser() {
        return _manager.getCurrentUserReadable();
    }

    public IDataServiceManager getDataServiceManager() {
        return _manager;
    }

    //region methods for user actions
    /**
     * check in with the provided location from the scanned qr code
     *
     * @param locationUuid the uuid of the location that provides the qr code
     */
    public void checkinViaIntent(String locationUuid) {
        User user = _manager.getCurrentUserReadable();
        // Without a stored user, the scanned code is ignored. A user who still has a last location
        // gets the new location checked through checkIfLocationIsValid; otherwise the full
        // check-in workflow starts. Both paths build the same QR location info with empty extra
        // fields.
        if(user != null) {
            if (user.getLastLocation() != null) {
                LocationInfoDto info = new LocationInfoDto(locationUuid, ECheckType.TYPE_QR, "","");
                _entryService.checkIfLocationIsValid(info, false);

            } else {
                LocationInfoDto info = new LocationInfoDto(locationUuid, ECheckType.TYPE_QR, "","");
                _entryService.startCheckinWorkflow(info, null);
            }
        }
    }

    public void recheckRapidTest() {
        _testService.checkTesterStatus();
    }

    public void storeUid(String uid) {
        _manager.updateUid(uid);
    }

    public boolean isCheckedIn() {
        // Counts as checked in when the current-location LiveData holds a value; getValue gives
        // the last value set on it.
        return _entryService.getCurrentLocation().getValue() != null;
    }

    public boolean hasUid() {
        User currentUser = _manager.getCurrentUserReadable();
        // A null or empty uid counts as none.
        return currentUser != null && currentUser.getUid() != null && !currentUser.getUid().isEmpty();
    }

    public boolean shouldShowRapidTestAdvice() {
        // The stored flag and a missing uid are both needed, so a user with a uid never sees the
        // unforced advice.
        if ( _manager.shouldShowUidAdvice()) { // advice should be show right now?
            User currentUser = _manager.getCurrentUserReadable();
            return currentUser == null || currentUser.getUid() == null || currentUser.getUid().isEmpty();
        }
        return false;
    }

    /**
     * Clears only the stored flag; forced advice does not check it.
     */
    public void hideRapidTestAdviceNextTime() {
        _manager.setShowUidAdvice(false);
    }

    //endregion

}
