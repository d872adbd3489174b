/*
 * Declares the data operations that DataServiceManager provides: storing and reading the user,
 * visits, rapid tests and coupons, the LiveData and callbacks that report loading, locations and
 * errors, and the shared preference flags. Callers can depend on this interface instead of the
 * concrete class.
 */
package de.obvolor.letmepass.dataservices;

import androidx.lifecycle.LiveData;

import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.model.ConfigObject;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.util.Date;
import java.util.List;

public interface IDataServiceManager
{
    /**
     * The last parameter is named isRegister here, while the implementation uses it only to decide
     * whether the new-user callback is notified.
     */
    void saveUserInDatabase(String emailAddress, String telefonNumber, String registerToken, String salutation
            , String firstName, String lastName, String countryCode, String zipCode, String city, String address, String uid, boolean isRegister);

    void deleteUser();

    void validateUser();

    void deleteAllData();

    void saveEventVisitInDatabase(Location locationEvent, ECheckType checkType);

    void updateCurrentLocation(Location myLocation);

    LiveData<Boolean> isRapidTesting();

    void setTestResultStatus(String tid, ERapidTestState status);

    void updateUid(String uid);

    void saveCustomEventVisitInDatabase(Location locationEvent);

    void checkOutOfEvent(Location locationEvent, Date date);

    List<Location> getAllVisitedLocations();

    /**
     * Leaves out the current result returned by getValidTestResult for the same date, so the two
     * never report the same test.
     */
    List<RapidTestData> getOldRapidTests(Date now);

    /**
     * testDate becomes the test's recorded date and result its stored status.
     */
    void saveTestResultInDatabase(String tid, Date expireDate, Date testDate, int result, String summary);

    RapidTestData getValidTestResult(Date now);

    void setTestResultWarned(RapidTestData rapidTestData);

    void saveCouponInDatabase(String couponCode, Date validFrom, Date expire);

    User getCurrentUserReadable();

    /**
     * The callback types are nested interfaces of DataServiceManager.
     */
    void setErrorCallback(DataServiceManager.ErrorCallback callback);

    void setConfigCallback(DataServiceManager.ConfigCallback callback);

    void setNewUserCallback(DataServiceManager.NewUserCallback callback);

    void setMissingInfoCallback(DataServiceManager.MissingInfoCallback callback);

    LiveData<Boolean> getIsLoading();

    LiveData<List<Location>> getCurrentLocations();

    void addLocation(Location newLocation);

    void resetLocations();

    void notifyLoadingStarted();

    void notifyLoadingStopped();

    void handleError(int requestId, String errorObject);

    void handleError(int requestId, int resource);

    void notifyMissingUserInfo();

    /**
     * Unlike the other notifiers, the implementation calls its callback without checking for null.
     */
    void _handleConfig(ConfigObject configObject);

    boolean isTosAccepted();

    void acceptTos();

    boolean shouldShowBtAdvice();

    void setShowBtAdvice(boolean showAdvice);

    boolean shouldShowUidAdvice();

    void setShowUidAdvice(boolean showAdvice);

    String getUUID();

    void createUUID();

    String getXMLString(int id);
}
