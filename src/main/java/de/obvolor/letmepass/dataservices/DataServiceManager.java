/*
 * Stores and reads the app's local data: the registered user, event visits, rapid test results and
 * coupons in the Room-backed database, plus a few flags in shared preferences. The user exists
 * twice: an encrypted row in the database and a decrypted copy cached in _currentUser. Most user
 * changes fetch the encrypted row, change it, write it back through the DAO and then apply the
 * same change to the cached copy. Rapid tests are tied to visits by storing the test's generated
 * id on the last event visit. UI state goes out through LiveData fields and optional callbacks
 * that callers register through the setters.
 */
package de.obvolor.letmepass.dataservices;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.iid.FirebaseInstanceId;

import de.obvolor.letmepass.common.utils.CryptorHelper;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.dataservices.database.LetMePassDatabase;
import de.obvolor.letmepass.dataservices.database.dao.CouponDao;
import de.obvolor.letmepass.dataservices.database.dao.EventVisitDao;
import de.obvolor.letmepass.dataservices.database.dao.RapidTestDao;
import de.obvolor.letmepass.dataservices.database.dao.UserDao;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.model.ConfigObject;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.model.databaseObjects.Coupon;
import de.obvolor.letmepass.model.databaseObjects.EventVisit;
import de.obvolor.letmepass.model.databaseObjects.RapidTest;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DataServiceManager implements IDataServiceManager
{
    public static String TAG = "DataServiceManager";

    /**
     * Every preference below lives in this one private file; deleteAllData resets the terms
     * version and both advice flags in it.
     */
    private static final String SHARED_PREFS = "LetMePass_SharedPrefs";
    private static final String SHARED_PREFS_TOS = "TOS_Version";
    private static final String SHARED_PREFS_SHOW_BT_ADVICE = "show_bt_advice";
    private static final String SHARED_PREFS_SHOW_RAPID_TEST_ADVICE = "show_rapid_test_advice";
    private static final String SHARED_PREFS_UUID = "App_Code";

    /**
     * Decrypted copy of the stored user; null until getCurrentUserReadable loads it, and set back
     * to null by deleteUser and deleteAllData so the next read reloads from the database.
     */
    private User _currentUser;
    private UserDao _userDao;
    private EventVisitDao _eventVisitDao;
    private CouponDao _couponDao;
    private RapidTestDao _rapidTestDao;
    private ErrorCallback _errorCallback;
    private ConfigCallback _configCallback;
    private MissingInfoCallback _missingInfoCallback;

    private NewUserCallback _newUserCallback;

    /**
     * These LiveData fields are written only with postValue, so they can be updated from
     * background threads.
     */
    private MutableLiveData<Boolean> _isLoading;
    private MutableLiveData<List<Location>> _currentLocations;
    private MutableLiveData<Boolean> _isRapidTesting;

    private Context _context;

    public DataServiceManager(Context context)
    {
        _context = context;
        LetMePassDatabase db = LetMePassDatabase.getDatabase(context);
        _userDao = db.userDao();
        _eventVisitDao = db.eventVisitDao();
        _couponDao = db.couponDao();
        _rapidTestDao = db.rapidTestDao();
        _isLoading = new MutableLiveData<>();
        _currentLocations = new MutableLiveData<>();
        _isRapidTesting = new MutableLiveData<>();
        // Loads and decrypts any stored user up front, so later calls read the cached copy instead
        // of decrypting again.
        getCurrentUserReadable();
    }

    /**
     * Saves the current user in the database as new user.
     */
    @Override
    public void saveUserInDatabase(String emailAddress, String telefonNumber, String registerToken, String salutation
            , String firstName, String lastName, String countryCode, String zipCode, String city, String address, String uid, boolean notifyListeners)
    {
        // Only first name, last name, phone, email and zip code are encrypted; salutation, country
        // code, city and address are stored as given.
        try
        {
            String firstNameEncrypted = CryptorHelper.encryptForDatabase(firstName);
            String lastNameEncrypted = CryptorHelper.encryptForDatabase(lastName);
            String telefonNumberEncrypted = CryptorHelper.encryptForDatabase(telefonNumber);
            String emailAddressEncrypted = CryptorHelper.encryptForDatabase(emailAddress);
            String zipCodeEncrypted = CryptorHelper.encryptForDatabase(zipCode);
            // The messaging token is read at save time and stored with the user; the readable
            // cache is not touched here and is filled later by getCurrentUserReadable when it is
            // empty.
            User user = new User(salutation, firstNameEncrypted, lastNameEncrypted, telefonNumberEncrypted, emailAddressEncrypted, countryCode, zipCodeEncrypted, city, address, FirebaseInstanceId.getInstance().getToken(), registerToken, uid);

            _userDao.insertUser(user);
            if (notifyListeners && _newUserCallback != null)
            {
                _newUserCallback.onNewUser(user);
            }
        }
        catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | KeyStoreException | UnrecoverableEntryException | CertificateException | IOException e)
        {
            // Any crypto or key store failure skips the insert and the callback, so nothing is
            // saved and no listener hears of it.
            e.printStackTrace();
        }

    }

    /**
     * Deletes the current user in the database.
     */
    @Override
    public void deleteUser()
    {
        _userDao.deleteUser();
        _currentUser = null;
    }

    /**
     * Marks the stored row and the cached copy as validated, then always notifies the new-user
     * callback, with no flag to silence it as saveUserInDatabase has.
     */
    @Override
    public void validateUser()
    {
        User user = getCurrentUserEncrypted();
        user.setIsValidated(true);
        _userDao.updateUser(user);
        getCurrentUserReadable().setIsValidated(true);
        if (_newUserCallback != null)
        {
            _newUserCallback.onNewUser(getCurrentUserReadable());
        }
    }

    @Override
    public void deleteAllData()
    {
        // Clearing the cache together with the row keeps getCurrentUserReadable from returning a
        // user that no longer exists.
        _userDao.deleteUser();
        _currentUser = null;
        _couponDao.deleteAllCoupons();
        _eventVisitDao.deleteAllEvents();
        _rapidTestDao.deleteAllTests();
        // Writing 0 makes isTosAccepted return false, so the terms must be accepted again.
        _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(SHARED_PREFS_TOS, 0).apply();
        setShowUidAdvice(true);
        setShowBtAdvice(true);
    }

    /**
     * Saves the given event visit in the database as new eventVisit.
     */
    @Override
    public void saveEventVisitInDatabase(Location locationEvent, ECheckType checkType)
    {
        // Built without a check-out time; checkOutOfEvent or updateCurrentLocation fills it in
        // later on the last stored visit.
        EventVisit eventVisit = new EventVisit(locationEvent.getVisitId(), locationEvent.getName(), locationEvent.getLocationId(), locationEvent.getMetaInfo(), locationEvent.getShakeColor(),
                locationEvent.getCheckinTime(), locationEvent.getExpire(), locationEvent.getHasExit(), locationEvent.getRequiresUid());

        User user = getCurrentUserEncrypted();
        user.setLastLocation(locationEvent);
        user.setLastCheckinType(checkType.getValue());
        // The database row is written before the visit is inserted, so the user's last location is
        // already stored when the visit appears.
        _userDao.updateUser(user);
        // The location and the check type are mirrored on the cache.
        getCurrentUserReadable().setLastLocation(locationEvent);
        getCurrentUserReadable().setLastCheckinType(checkType.getValue());
        _eventVisitDao.insertNewVisit(eventVisit);
    }

    /**
     * Updates the database with the current location's check-out time and the myLocation.
     */
    @Override
    public void updateCurrentLocation(Location myLocation)
    {
        _currentUser.setLastLocation(myLocation);
        EventVisit lastEvent = _eventVisitDao.getLastEvent();
        if(lastEvent != null)
        {
            // Rebuilds the last visit under its own id so updateVisit overwrites that row; all
            // location fields come from myLocation, while the custom flag and linked rapid test id
            // are kept from the stored visit.
            EventVisit eventVisit = new EventVisit(lastEvent.getEventVisitId(), myLocation.getName(), myLocation.getLocationId(), myLocation.getMetaInfo(), myLocation.getShakeColor(),
                    myLocation.getCheckinTime(), myLocation.getCheckoutTime(), myLocation.getExpire(), myLocation.getHasExit(), lastEvent.getIsCustom(), lastEvent.getRapidTestId(), myLocation.getRequiresUid());
            _eventVisitDao.updateVisit(eventVisit);
        }
        User user = getCurrentUserEncrypted();
        user.setLastLocation(myLocation);
        _userDao.updateUser(user);
        getCurrentUserReadable().setLastLocation(myLocation);
    }


    @Override
    public LiveData<Boolean> isRapidTesting()
    {
        return _isRapidTesting;
    }

    /**
     * Saves the tester id and status on both user copies; only TESTING and NOT_TESTING change
     * isRapidTesting, any other state leaves its value as it was.
     */
    @Override
    public void setTestResultStatus(String tid, ERapidTestState status)
    {
        User user = getCurrentUserEncrypted();
        user.setTestingStatus(status.getRawValue());
        user.setTesterId(tid);
        _userDao.updateUser(user);
        User readableUser = getCurrentUserReadable();
        readableUser.setTesterId(tid);
        readableUser.setTestingStatus(status.getRawValue());

        if (status == ERapidTestState.NOT_TESTING)
        {
            _isRapidTesting.postValue(false);
        }
        else if (status == ERapidTestState.TESTING)
        {
            _isRapidTesting.postValue(true);
        }
    }

    @Override
    public void updateUid(String uid)
    {
        // Does nothing when no user is stored; the cached copy is updated only if it could be
        // loaded.
        User user = getCurrentUserEncrypted();
        if (user != null)
        {
            user.setUid(uid);
            _userDao.updateUser(user);
            User readableUser = getCurrentUserReadable();
            if (readableUser != null)
            {
                readableUser.setUid(uid);
            }
        }
    }

    @Override
    public void saveCustomEventVisitInDatabase(Location locationEvent)
    {
        String locationId = locationEvent.getVisitId();
        // A missing or empty visit id is replaced by a random UUID, so each custom visit gets a
        // key of its own.
        if (locationId == null || locationId.isEmpty())
        {
            locationId = UUID.randomUUID().toString();
        }
        // Custom visits carry no rapid test link and never require a uid.
        EventVisit eventVisit = new EventVisit(locationId, locationEvent.getName(), locationEvent.getLocationId(), locationEvent.getMetaInfo(), locationEvent.getShakeColor(),
                locationEvent.getCheckinTime(), locationEvent.getCheckoutTime(), locationEvent.getExpire(), locationEvent.getHasExit(), locationEvent.getIsCustom(), null, false);

        _eventVisitDao.insertNewVisit(eventVisit);
    }

    @Override
    public void checkOutOfEvent(Location locationEvent, Date date)
    {
        // With no stored visit nothing is checked out, but the testing status below is still
        // reset.
        EventVisit lastVisit = _eventVisitDao.getLastEvent();
        if (lastVisit != null)
        {
            lastVisit.setCheckoutTime(date);
            User user = getCurrentUserEncrypted();
            user.setLastLocation(null);
            getCurrentUserReadable().setLastLocation(null);
            _userDao.updateUser(user);
            _eventVisitDao.updateVisit(lastVisit);
        }
        // Checking out always ends testing: it clears the tester id and posts false to
        // isRapidTesting.
        this.setTestResultStatus(null, ERapidTestState.NOT_TESTING);
    }

    @Override
    public List<Location> getAllVisitedLocations()
    {
        List<Location> allVisitedLocations = new ArrayList<>();

        List<EventVisit> allVisitedEvents = _eventVisitDao.getAllVisitedEvents();
        // A null result from the DAO yields an empty list rather than null.
        if (allVisitedEvents != null)
        {
            for (EventVisit eventVisit : allVisitedEvents)
            {
                Location location = new Location("", eventVisit.getLocationName(), eventVisit.getLocationId(),
                        eventVisit.getMetainfo(), "", eventVisit.getShakeColor(),
                        eventVisit.getCheckinTime(), eventVisit.getCheckoutTime(), eventVisit.getExpireTime(), eventVisit.getHasExit(), eventVisit.getEventVisitId(), eventVisit.getIsCustom());
                allVisitedLocations.add(location);
            }
        }
        return allVisitedLocations;
    }

    @Override
    public List<RapidTestData> getOldRapidTests(Date now)
    {
        List<RapidTest> allTests = _rapidTestDao.getAllTests();
        List<EventVisit> allRapidTestEvents = _eventVisitDao.getAllRapidTestEvents();
        // Maps rapid test id to the visit where that test was recorded; if two visits carry the
        // same id, the later one in the list wins.
        HashMap<String, Location> eventVisits = new HashMap<>();
        for (EventVisit eventVisit : allRapidTestEvents)
        {
            Location location = new Location("", eventVisit.getLocationName(), eventVisit.getLocationId(),
                    eventVisit.getMetainfo(), "", eventVisit.getShakeColor(),
                    eventVisit.getCheckinTime(), eventVisit.getCheckoutTime(), eventVisit.getExpireTime(), eventVisit.getHasExit(), eventVisit.getEventVisitId(), eventVisit.getIsCustom());
            location.setRequiresUid(eventVisit.getWasUidRequired());
            eventVisits.put(eventVisit.getRapidTestId(), location);
        }

        List<RapidTestData> ret = new ArrayList<>();

        for (RapidTest test : allTests)
        {
            // Tests with no linked visit get a null location.
            ret.add(new RapidTestData(ERapidTestState.fromInteger(test.getStatus()), test.getRecordedDate(), test.getExpireDate(),
                    test.getTestId(), eventVisits.get(test.getTestId()), test.getSummary(), test.getValue(), test.getAlreadyWarned()));
        }

        // getValidTestResult treats the first test from the DAO as the newest; if it is still
        // valid it is dropped here, because it is reported as the current result instead. Example:
        // tests [A expiring tomorrow, B expired] with a valid A return [B].
        RapidTestData validTest = getValidTestResult(now);
        if (validTest != null)
        {
            ret.remove(0);
        }
        return ret;
    }

    @Override
    public void saveTestResultInDatabase(String tid, Date expireDate, Date recordedDate, int status, String message)
    {
        // The local rapid test id is generated here and kept apart from the tester id tid; a new
        // test starts as not yet warned.
        String rapidTestId = UUID.randomUUID().toString();
        RapidTest rapidTest = new RapidTest(rapidTestId, recordedDate, expireDate, status, message, tid, false);

        _rapidTestDao.insertNewTest(rapidTest);

        // Links the test to the most recent visit, which getOldRapidTests and getValidTestResult
        // use to find where the test was recorded.
        EventVisit lastEvent = _eventVisitDao.getLastEvent();
        lastEvent.setRapidTestId(rapidTestId);
        _eventVisitDao.updateVisit(lastEvent);
    }

    @Override
    public RapidTestData getValidTestResult(Date now)
    {
        List<RapidTest> allTests = _rapidTestDao.getAllTests();
        // Returns null for a null or empty test list, a null date, or a newest test that has
        // expired.
        if (allTests != null && allTests.size() > 0 && now != null)
        {
            RapidTest newestTest = allTests.get(0);
            // Expiry is strict: a test whose expire date equals now counts as expired.
            if (newestTest.getExpireDate().after(now))
            {
                RapidTestData ret = new RapidTestData(ERapidTestState.fromInteger(newestTest.getStatus()), newestTest.getRecordedDate(),
                        newestTest.getExpireDate(),
                        newestTest.getTestId(), null, newestTest.getSummary(), newestTest.getValue(), newestTest.getAlreadyWarned());

                List<EventVisit> allRapidTestEvents = _eventVisitDao.getAllRapidTestEvents();
                for (EventVisit visit : allRapidTestEvents)
                {
                    // Attaches the location of the first visit linked to this test; if none
                    // matches, the result keeps the null location it was built with.
                    if (newestTest.getTestId().equals(visit.getRapidTestId()))
                    {
                        Location visitLocation = new Location("", visit.getLocationName(), visit.getLocationId(),
                                visit.getMetainfo(), "", visit.getShakeColor(),
                                visit.getCheckinTime(), visit.getCheckoutTime(), visit.getExpireTime(), visit.getHasExit(),
                                visit.getEventVisitId(), visit.getIsCustom());
                        visitLocation.setRequiresUid(visit.getWasUidRequired());
                        ret.setRecordedAt(visitLocation);
                        break;
                    }
                }
                return ret;
            }
        }
        return null;
    }

    @Override
    public void setTestResultWarned(RapidTestData rapidTestData)
    {
        // Marks the test by its local id, so later reads report it as already warned.
        _rapidTestDao.setWarned(rapidTestData.getRapidTestId());
    }

    @Override
    public void saveCouponInDatabase(String couponCode, Date validFrom, Date expire)
    {
        _couponDao.insertValidCoupon(new Coupon(couponCode, validFrom, expire));
    }

    /**
     * Returns the cached user with decrypted fields, loading and decrypting it from the database if needed.
     *
     * @return The readable user, or null if none is stored.
     */
    @Override
    public User getCurrentUserReadable()
    {
        if (_currentUser == null)
        {
            User encryptedUser = _userDao.getCurrentUserImmediate();
            if (encryptedUser != null)
            {
                // If decryption throws, the constructor never returns, so _currentUser stays null,
                // this call returns null and the next call tries again.
                try
                {
                    _currentUser = new User(encryptedUser.getSalutation(), CryptorHelper.decryptFromDatabase(encryptedUser.getFirstName()), CryptorHelper.decryptFromDatabase(encryptedUser.getLastName())
                            , CryptorHelper.decryptFromDatabase(encryptedUser.getTelefonNumber()), CryptorHelper.decryptFromDatabase(encryptedUser.getEmailAddress()), encryptedUser.getCountryCode()
                            , CryptorHelper.decryptFromDatabase(encryptedUser.getZipCode()), encryptedUser.getCity(), encryptedUser.getAddress(), encryptedUser.getFbtoken(), encryptedUser.getRegisterToken(), encryptedUser.getUid());
                    _currentUser.setLastLocation(encryptedUser.getLastLocation());
                    _currentUser.setLastCheckinType(encryptedUser.getLastCheckinType());
                    _currentUser.setIsValidated(encryptedUser.getIsValidated());
                    _currentUser.setTestingStatus(encryptedUser.getTestingStatus());
                    _currentUser.setTesterId(encryptedUser.getTesterId());
                }
                catch (CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e)
                {
                    e.printStackTrace();
                }
                catch (KeyStoreException e)
                {
                    e.printStackTrace();
                    // A key store failure means the stored data cannot be decrypted, so everything
                    // is wiped; deleteAllData also clears the cache, so null is returned.
                    this.deleteAllData();
                }
            }
        }
        return _currentUser;
    }

    @Override
    public void setErrorCallback(ErrorCallback callback)
    {
        _errorCallback = callback;
    }

    @Override
    public void setConfigCallback(ConfigCallback callback)
    {
        _configCallback = callback;
    }

    @Override
    public void setNewUserCallback(NewUserCallback callback)
    {
        _newUserCallback = callback;
    }

    @Override
    public void setMissingInfoCallback(MissingInfoCallback callback)
    {
        _missingInfoCallback = callback;
    }

    @Override
    public LiveData<Boolean> getIsLoading()
    {
        return _isLoading;
    }

    @Override
    public LiveData<List<Location>> getCurrentLocations()
    {
        return _currentLocations;
    }

    /**
     * Adds a new location to the live data
     */
    @Override
    public void addLocation(Location newLocation)
    {
        // Appends only when the live data already holds a list, so resetLocations must run first;
        // otherwise the location is dropped. The same list instance is changed in place and posted
        // again.
        List<Location> locations = _currentLocations.getValue();
        if (locations != null)
        {
            locations.add(newLocation);
            _currentLocations.postValue(locations);
        }

    }

    /**
     * Resets the live data for locations.
     */
    @Override
    public void resetLocations(){
        List<Location> newLocations = new ArrayList<>();
        _currentLocations.postValue(newLocations);
    }

    @Override
    public void notifyLoadingStarted()
    {
        _isLoading.postValue(true);
    }

    @Override
    public void notifyLoadingStopped()
    {
        _isLoading.postValue(false);
    }

    @Override
    public void handleError(int code, String text)
    {
        ErrorObject errorObject = new ErrorObject(code, text);
        if (_errorCallback != null)
        {
            _errorCallback.onError(errorObject);
        }
    }

    @Override
    public void handleError(int code, int resId)
    {
        // The resource string is resolved even when no error callback is registered.
        ErrorObject errorObject = new ErrorObject(code, _context.getString(resId));
        if (_errorCallback != null)
        {
            _errorCallback.onError(errorObject);
        }
    }

    @Override
    public void notifyMissingUserInfo()
    {
        if (_missingInfoCallback != null)
        {
            _missingInfoCallback.onMissingInfo();
        }
    }

    /**
     * Forwards straight to the callback given to setConfigCallback, which must be registered
     * before this is called.
     */
    @Override
    public void _handleConfig(ConfigObject configObject)
    {
        _configCallback.onConfig(configObject);
    }

    @Override
    public boolean isTosAccepted()
    {
        // Any stored version of 1 or more counts as accepted; acceptTos writes 1.
        int version = _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_TOS, 0);
        return version >= 1;
    }

    @Override
    public void acceptTos()
    {
        _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(SHARED_PREFS_TOS, 1).apply();
    }

    @Override
    public boolean shouldShowBtAdvice()
    {
        // A flag that was never written defaults to true, so the advice is shown until it is
        // turned off.
        return _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_SHOW_BT_ADVICE, true);
    }

    @Override
    public void setShowBtAdvice(boolean showAdvice)
    {
        _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(SHARED_PREFS_SHOW_BT_ADVICE, showAdvice).apply();
    }

    @Override
    public boolean shouldShowUidAdvice()
    {
        return _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_SHOW_RAPID_TEST_ADVICE, true);
    }

    @Override
    public void setShowUidAdvice(boolean showAdvice)
    {
        _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(SHARED_PREFS_SHOW_RAPID_TEST_ADVICE, showAdvice).apply();
    }

    @Override
    public String getUUID()
    {
        // Returns the default empty string until createUUID has stored a value.
        return _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_UUID, "");
    }

    @Override
    public void createUUID()
    {
        // Each call replaces any earlier code with a new random UUID.
        _context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(SHARED_PREFS_UUID, UUID.randomUUID().toString()).apply();
    }

    @Override
    public String getXMLString(int xmlId)
    {
        return _context.getString(xmlId);
    }

    /**
     * Reads the raw row each time, with encrypted fields, for changes that are written back
     * through updateUser.
     */
    private User getCurrentUserEncrypted()
    {
        return _userDao.getCurrentUserImmediate();
    }

    /**
     * Each of these callbacks is optional except ConfigCallback, and at most one of each kind is
     * held at a time; setting a new one replaces the old.
     */
    public interface ErrorCallback
    {
        void onError(ErrorObject error);
    }

    public interface NewUserCallback
    {
        void onNewUser(User user);
    }

    public interface MissingInfoCallback
    {
        void onMissingInfo();
    }

    public interface ConfigCallback
    {
        void onConfig(ConfigObject config);
    }
}
