/*
 * Runs the check-in, check-out and re-check flows for event locations against the event-entry web
 * service and publishes the outcome as the current location and the server time through LiveData.
 * A scanned code is first validated with checkLocation; then either a check-in request carrying
 * encrypted user data and requested fields follows, or a check-out (or check-out then check-in) is
 * chosen from the user's stored last visit. Every network result reaches the manager through
 * handleError, notifyLoadingStopped, saveEventVisitInDatabase or checkOutOfEvent. Fields prefixed
 * _temp hold rapid-test and ticket data across separate calls and are cleared when the current
 * location becomes null.
 */
package de.obvolor.letmepass.dataservices.services.eventEntry;

import android.graphics.Color;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.CryptorHelper;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.common.utils.enums.ERequestedFieldId;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.IEventEntryWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.CheckInAndOutDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CheckInAndOutResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.LocationCheckResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.TimeResponse;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.model.RapidTestResult;
import de.obvolor.letmepass.model.RequestField;
import de.obvolor.letmepass.model.RequestFieldTempInfos;
import de.obvolor.letmepass.model.UserData;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventEntryService implements IEventEntryService {
    public static final String TAG = "EventEntryService";

    /**
     * Retrofit service that builds the time, location-check and check-in/out calls; every call is
     * enqueued, so all results arrive in callbacks.
     */
    private IEventEntryWebService _webservice;
    private IDataServiceManager _manager;

    /**
     * The location shown to the user: a successful visit, a denied or incomplete check-in carrying
     * an error message, or null when the user is not checked in.
     */
    private MutableLiveData<Location> _currentLocation;
    /**
     * Server time from the last updateServerDate call, or null if that call failed; the check-in
     * flow reads it to judge whether a stored rapid test is still valid.
     */
    private MutableLiveData<Date> _currentServerDate;

    /**
     * Type of the last successful check-in, restored from the stored user at startup; _recheckUser
     * puts it on the check-out request so the old visit is closed with its own type.
     */
    private ECheckType _lastCheckinType;

    //Member for handling of rapidtest during checkin
    private RequestFieldTempInfos _tempInfos;
    /**
     * Value of the AG_TEST request field from the last processed field list, used by
     * _waitForTestResult to mark that test as in progress.
     */
    private String _tempAgTestId;
    /**
     * Ticket set through setTicketInfo before a check-in succeeds; it is copied onto the next
     * successful check-in location and then cleared.
     */
    private String _tempTicketInfo;
    private EBarcodeFormat _tempTicketFormat;

    public EventEntryService(IEventEntryWebService webservice, IDataServiceManager manager){
        _webservice = webservice;
        _manager = manager;

        _currentLocation = new MutableLiveData<>();
        _currentServerDate = new MutableLiveData<>();

        // Restores the stored visit: if its expire date is still in the future it becomes the
        // current location, otherwise the user is checked out with the expire date as the
        // check-out time, e.g. a visit that expired an hour ago is closed at that moment rather
        // than now.
        if(_manager.getCurrentUserReadable() != null){
            User currentUser = _manager.getCurrentUserReadable();

            Location lastLocation = currentUser.getLastLocation();
            if(lastLocation != null){
                //if lastLocation has already expired check user out
                if(lastLocation.getExpire().after(new Date())){
                    if (currentUser.getLastCheckinType() != null) {
                        _lastCheckinType = ECheckType.fromString(currentUser.getLastCheckinType());
                    }

                    _currentLocation.postValue(lastLocation);
                }
                else{
                    _manager.checkOutOfEvent(lastLocation, lastLocation.getExpire());
                }
            }
        }

        // Whenever null is applied to the current location, from a check-out, a re-check or
        // setCurrentLocation(null), the pending rapid-test and ticket state is dropped so it
        // cannot leak into the next visit. The observer runs when a posted value is applied on the
        // main thread, not at the post call.
        _currentLocation.observeForever(location -> {
            if(location == null){
                _tempInfos = null;
                _tempAgTestId = null;

                _tempTicketFormat = null;
                _tempTicketInfo = null;
            }
        });
    }

    @Override
    public void updateServerDate(){
        Call<TimeResponse> call = _webservice.checkTime();
        call.enqueue(new Callback<TimeResponse>() {
            @Override
            public void onResponse(Call<TimeResponse> call, Response<TimeResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    Date serverDate = DateFormatter.formatStringToDate(response.body().getTimeStamp());
                    _currentServerDate.postValue(serverDate);
                } else{
                    _currentServerDate.postValue(null);
                }
            }

            @Override
            public void onFailure(Call<TimeResponse> call, Throwable t) {
                _currentServerDate.postValue(null);
                _handleSpecialError();
            }
        });
    }

    @Override
    public void startCheckinWorkflow(LocationInfoDto dto, List<RequestField> requestedFields){
        String checkType = dto.getType();
        if(_tempInfos != null && checkType.equals(ECheckType.TYPE_UNKNOWN.getValue())){
            dto.setType(_tempInfos.getType().getValue());
        }

        if(dto.getLocationCode() != null && !dto.getLocationCode().isEmpty()) {
            _manager.notifyLoadingStarted();

            Call<LocationCheckResponse> checkLocCall = _webservice.checkLocation(dto);
            checkLocCall.enqueue(new Callback<LocationCheckResponse>() {
                @Override
                public void onResponse(Call<LocationCheckResponse> call, Response<LocationCheckResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Any error code other than the two success codes ends the flow with the
                        // server's message before any user data is read.
                        if (response.body().getErrorCode() != EResponseStatusCode.SERVICE_NO_ERROR.getValue() && response.body().getErrorCode() != EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue()) {
                            _handleUnsuccessfulCheckRequest(response.body().getErrorCode(), response.body().getErrorMessage());
                            return;
                        } else if(response.body().getLocation() != null && !response.body().getLocation().isEmpty()) {
                            String pubKey = response.body().getPublicEncryptionKey();

                            //after the location code is checked, we need to check if the user needs to encrypt adress info or uid for checking in
                            User currentUser = _manager.getCurrentUserReadable();
                            Gson gson = new Gson();
                            String encryptedJson = "";

                            String city = currentUser.getCity();
                            String address = currentUser.getAddress();
                            //if this location requires a city, it has to exist
                            if(response.body().isCityRequired() && city.isEmpty()){
                                _manager.notifyMissingUserInfo();
                                _manager.notifyLoadingStopped();
                                return;
                            }
                            //if this location requires a street, it has to exist
                            if(response.body().isStreetRequired() && address.isEmpty()){
                                _manager.notifyMissingUserInfo();
                                _manager.notifyLoadingStopped();
                                return;
                            }
                            // When a test is required, only a stored test in state NEGATIVE,
                            // judged against the current server time, lets the flow continue;
                            // otherwise a placeholder location with color -1, the current time and
                            // no expire date is posted with entry denied and a message that
                            // depends on whether the test was positive or absent.
                            if(response.body().isTestRequired()) {
                                RapidTestData testData = _manager.getValidTestResult(getCurrentServerDate().getValue());

                                if(testData == null || testData.getState() != ERapidTestState.NEGATIVE) {
                                    Location location = new Location(dto.getLocationCode(), response.body().getLocation(), response.body().getLocationId(), response.body().getExtraInformation(), pubKey, -1, new Date(), null, false, null);
                                    location.setCanEnter(false);
                                    if (testData != null && testData.getState() == ERapidTestState.POSITIVE) {
                                        location.setErrorMessage(_manager.getXMLString(R.string.entry_with_positive_test));
                                    } else {
                                        location.setErrorMessage(_manager.getXMLString(R.string.needs_valid_test));
                                    }

                                    _handleUnSuccessfulCheck(location);
                                    _manager.notifyLoadingStopped();
                                    return;
                                }
                            }

                            // The user's name, phone, email, zip, city and address are serialized
                            // to JSON and encrypted with the location's public key; if encryption
                            // throws, encryptedJson stays empty and the check-in still proceeds.
                            UserData data = new UserData(currentUser.getFirstName(), currentUser.getLastName(), currentUser.getTelefonNumber(), currentUser.getEmailAddress(), currentUser.getZipCode(), city, address);
                            String jsonString = gson.toJson(data);

                            try {
                                encryptedJson = CryptorHelper.encryptData(pubKey, jsonString);
                            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }

                            boolean uidRequired = response.body().isUidRequired();

                            //check if an UID is needed for this location
                            if (uidRequired) {
                                // A location that needs a UID rejects a user without one using the
                                // custom missing-UID code, so _buildRequestedFields only adds the
                                // AG_TEST field when a UID exists.
                                if (currentUser.getUid() == null || currentUser.getUid().isEmpty()) {
                                    _handleUnsuccessfulCheckRequest(EResponseStatusCode.CUSTOM_MISSING_UID.getValue(), "");
                                    _manager.notifyLoadingStopped();
                                    return;
                                }
                            }

                            List<RequestField> fields = _buildRequestedFields(uidRequired, requestedFields);

                            // While _tempInfos exists this is a follow-up request: its stored id
                            // and type replace an empty id and the dto type. The current Firebase
                            // token and the processed request fields travel with the request.
                            CheckInAndOutDto checkInDto = new CheckInAndOutDto(dto.getLocationCode(), currentUser.getRegisterToken(), _tempInfos != null ? _tempInfos.getLocationId() : "", encryptedJson, ECheckMode.MODE_CHECKIN, _tempInfos != null ? _tempInfos.getType().getValue() : dto.getType(), dto.getLat(), dto.getLong(), FirebaseInstanceId.getInstance().getToken(), fields);


                            Call<CheckInAndOutResponse> checkInCall = _webservice.checkInOrOut(checkInDto);
                            checkInCall.enqueue(new Callback<CheckInAndOutResponse>() {
                                @Override
                                public void onResponse(Call<CheckInAndOutResponse> call, Response<CheckInAndOutResponse> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        // The color stays -1 when the server sends none or a
                                        // string parseColor rejects, e.g. "#zz" is logged and
                                        // ignored while "#FF0000" becomes an int color.
                                        int color = -1;
                                        //parse the hex color string to integer representation
                                        if(response.body().getColor() != null && !response.body().getColor().isEmpty()) {
                                            try {
                                                color = Color.parseColor(response.body().getColor());
                                            } catch(IllegalArgumentException e) {
                                                Log.e(TAG, "wrong color format --> " + response.body().getColor());
                                            }
                                        }
                                        Location location = new Location(dto.getLocationCode(), response.body().getLocation(), response.body().getLocationId(), response.body().getExtraInformation(), pubKey, color, DateFormatter.formatStringToDate(response.body().getTimeStamp()), DateFormatter.formatStringToDate(response.body().getExpireDate()), response.body().getHasExit(), response.body().getVisitId());

                                        // A ticket scanned before this response is moved onto the
                                        // new location once and then forgotten, so it is not
                                        // attached to a later visit.
                                        if (_tempTicketInfo != null && !_tempTicketInfo.isEmpty()) {
                                            location.setTicket(_tempTicketInfo, _tempTicketFormat);
                                            _tempTicketFormat = null;
                                            _tempTicketInfo = null;
                                        }

                                        location.setRequiresUid(uidRequired);

                                        // Success codes clear the follow-up state and store the
                                        // visit; SERVICE_ENTRY_DENIED clears it and only shows the
                                        // denial; any unlisted code goes to the generic error
                                        // handler without posting a location.
                                        switch (EResponseStatusCode.fromInteger(response.body().getErrorCode())) {
                                            case SERVICE_NO_ERROR:
                                            case SERVICE_GENERAL_SUCCESS:
                                                _tempInfos = null;

                                                //in this case user is checked in successfully
                                                location.setCanEnter(true);
                                                _checkIntoLocation(location, response.body().getType());
                                                break;
                                            case SERVICE_ENTRY_DENIED:
                                                _tempInfos = null;

                                                location.setCanEnter(false);
                                                location.setErrorMessage(response.body().getErrorMessage());

                                                _handleUnSuccessfulCheck(location);
                                                break;
                                            // The location is posted with canEnter true but not
                                            // saved as a visit, so the user can fill in the
                                            // requested fields and check in again. _tempInfos is
                                            // only replaced when both the fields and the request
                                            // text are present; otherwise any earlier value stays.
                                            case SERVICE_MORE_INFORMATION_REQUIRED: {
                                                location.setCanEnter(true);

                                                if(response.body().getRequestFields() != null && response.body().getRequestText() != null) {
                                                    //remember the visit for the follow-up request and show the requested fields
                                                    _tempInfos = new RequestFieldTempInfos(response.body().getVisitId(), response.body().getType());
                                                    location.setRequestedInformation(response.body().getRequestFields());
                                                    location.setErrorMessage(response.body().getRequestText());
                                                }

                                                _handleUnSuccessfulCheck(location);
                                                break;
                                            }
                                            // The visit is saved and posted with entry denied
                                            // while the AG_TEST id taken from the request fields
                                            // is marked TESTING; updateLocationWithTestResult
                                            // later flips canEnter once the result arrives.
                                            case SERVICE_INVALID_DATA: {
                                                _tempInfos = null;

                                                //entry stays denied until the test result arrives
                                                location.setCanEnter(false);
                                                _waitForTestResult();

                                                _checkIntoLocation(location, response.body().getType());
                                                break;
                                            }
                                            default:
                                                _handleUnsuccessfulCheckRequest(response.body().getErrorCode(), response.body().getErrorMessage());
                                                break;
                                        }
                                    } else {
                                        // An unsuccessful response without an error body produces
                                        // no message and no loading-stopped call.
                                        if (response.errorBody() != null) {
                                            // A body that is empty or no JSON object shows the
                                            // no-connection text.
                                            ErrorObject error = ErrorObject.fromBody(response.errorBody());
                                            if (error == null)
                                                _handleSpecialError();
                                            else
                                                _handleUnsuccessfulCheckRequest(error.getErrorCode(), error.getErrorMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CheckInAndOutResponse> call, Throwable t) {
                                    _handleSpecialError();
                                }
                            });
                        }
                    } else {
                        // Loading is stopped before the error is reported; with an error body that
                        // cannot be parsed _handleSpecialError stops it a second time, which only
                        // repeats the notification.
                        _manager.notifyLoadingStopped();
                        if(response.errorBody() != null) {

                            // A body that is empty or no JSON object shows the no-connection text.
                            ErrorObject error = ErrorObject.fromBody(response.errorBody());
                            if (error == null)
                                _handleSpecialError();
                            else
                                _manager.handleError(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LocationCheckResponse> call, Throwable t) {
                    _handleSpecialError();
                }
            });
        }
    }

    @Override
    public void makeCheckOutRequest(CheckInAndOutDto dto){
        _manager.notifyLoadingStarted();

        Call<CheckInAndOutResponse> call = _webservice.checkInOrOut(dto);
        call.enqueue(new Callback<CheckInAndOutResponse>(){
            @Override
            public void onResponse(Call<CheckInAndOutResponse> call, Response<CheckInAndOutResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
                    Location location = new Location(
                            dto.getLocationCode(),
                            response.body().getLocation(),
                            response.body().getLocationId(),
                            response.body().getExtraInformation(),
                            "",
                            -1,
                            DateFormatter.formatStringToDate(response.body().getTimeStamp()),
                            DateFormatter.formatStringToDate(response.body().getExpireDate()),
                            response.body().getHasExit(),
                            response.body().getVisitId());
                    _checkOutOfLocation(location);
                }
                else if(response.errorBody() != null) {
                    // A body that is empty or no JSON object shows the no-connection text.
                    ErrorObject error = ErrorObject.fromBody(response.errorBody());
                    if (error == null)
                        _handleSpecialError();
                    else
                        _handleUnsuccessfulCheckRequest(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<CheckInAndOutResponse> call, Throwable t) {
                _handleSpecialError();
            }

        });
    }

    @Override
    public void checkIfLocationIsValid(LocationInfoDto dto, boolean addToLocationList){

        if(dto.getLocationCode() != null && !dto.getLocationCode().isEmpty()) {
            Call<LocationCheckResponse> checkLocCall = _webservice.checkLocation(dto);
            checkLocCall.enqueue(new Callback<LocationCheckResponse>(){
                @Override
                public void onResponse(Call<LocationCheckResponse> call, Response<LocationCheckResponse> response) {
                    if(response.isSuccessful() && response.body() != null) {
                        if(response.body().getErrorCode() != EResponseStatusCode.SERVICE_NO_ERROR.getValue() && response.body().getErrorCode() != EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue()) {
                            if(!addToLocationList) {
                                _manager.handleError(response.body().getErrorCode(), response.body().getErrorMessage());
                            }
                            return;
                        }
                        else if(response.body().getLocation() != null && !response.body().getLocation().isEmpty()) {
                            // A missing extra-information text becomes an empty string before the
                            // short Location constructor is used.
                            String extraInformation = response.body().getExtraInformation() != null ? response.body().getExtraInformation() : "";

                            Location location = new Location(dto.getLocationCode(), response.body().getLocation(), response.body().getLocationId(), extraInformation, response.body().getPublicEncryptionKey());

                            if(addToLocationList){
                                _manager.addLocation(location);
                            }
                            else {
                                _decideRecheckingBehavior(location, dto, response.body().getIsExit());

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<LocationCheckResponse> call, Throwable t) {
                    _handleSpecialError();
                }
            });
        }
    }

    @Override
    public LiveData<Location> getCurrentLocation(){
        return _currentLocation;
    }

    @Override
    public LiveData<Date> getCurrentServerDate(){ return _currentServerDate; }

    @Override
    public void updateLocationWithTestResult(String text, RapidTestResult result) {
        Location location = _currentLocation.getValue();

        if(location != null) {
            location.setMetaInfo(location.getMetaInfo() + "\n" + text);
            switch (result.getState()) {
                case NEGATIVE:
                    location.setCanEnter(true);
                    break;
                case INVALID:
                case POSITIVE:
                case ERROR:
                    location.setCanEnter(false);
                    location.setErrorMessage(result.getMessage());
                    break;
            }

            _manager.updateCurrentLocation(location);
            _currentLocation.postValue(location);
        }
    }

    @Override
    public void setTicketInfo(String ticketInfo, EBarcodeFormat format){
        _tempTicketInfo = ticketInfo;
        _tempTicketFormat = format;

        if(_currentLocation.getValue() != null) {
            _currentLocation.getValue().setTicket(ticketInfo, format);
        }
    }

    @Override
    public void setCurrentLocation(String code, ECheckMode mode, ECheckType type){
        if(code == null){
            _currentLocation.postValue(null);
        }
        else{
            LocationInfoDto locationInfoDto = new LocationInfoDto(code, type, "","");
            if(mode == ECheckMode.MODE_CHECKIN){
                startCheckinWorkflow(locationInfoDto, null);
            }
            else{
                checkIfLocationIsValid(locationInfoDto, false);
            }
        }
    }

    /**
     * Order matters: the visit is closed locally with the current time, a success text is shown
     * through the error channel with code -1, then the location is cleared and loading stopped.
     */
    private void _checkOutOfLocation(Location location){
        _manager.checkOutOfEvent(location, new Date());

        _manager.handleError(-1, R.string.checkout_successful);

        _currentLocation.postValue(null);

        _manager.notifyLoadingStopped();
    }

    /**
     * Saves the visit, publishes it and remembers its type so a later re-check can close this
     * visit with the matching type.
     */
    private void _checkIntoLocation(Location location, ECheckType type){
        _manager.saveEventVisitInDatabase(location, type);

        _currentLocation.postValue(location);

        _manager.notifyLoadingStopped();

        _lastCheckinType = type;
    }

    private void _waitForTestResult() {
        _manager.setTestResultStatus(_tempAgTestId, ERapidTestState.TESTING);
    }

    /**
     * Publishes a location that was not checked into, such as a denial or a request for more
     * fields, without saving any visit.
     */
    private void _handleUnSuccessfulCheck(Location location) {
        _currentLocation.postValue(location);

        _manager.notifyLoadingStopped();
    }

    private void _handleUnsuccessfulCheckRequest(int errorCode, String message){
        _manager.handleError(errorCode, message);

        _manager.notifyLoadingStopped();
    }

    /**
     * Shows the no-connection text and stops loading; used for network failures and for error
     * bodies that cannot be parsed.
     */
    private void _handleSpecialError(){
        _manager.handleError(-1, R.string.no_connection);

        _manager.notifyLoadingStopped();
    }

    /**
     * Closes the stored visit on the server and locally, clears the current location and only then
     * starts the check-in for the new location, so at most one visit is open at a time. The
     * check-out type is replaced by _lastCheckinType when one is known.
     */
    private void _recheckUser(CheckInAndOutDto checkOutDto, LocationInfoDto checkInDto){

        _manager.notifyLoadingStarted();

        if(_lastCheckinType != null){
            checkOutDto.setType(_lastCheckinType);
        }

        Call<CheckInAndOutResponse> call = _webservice.checkInOrOut(checkOutDto);
        call.enqueue(new Callback<CheckInAndOutResponse>(){

            @Override
            public void onResponse(Call<CheckInAndOutResponse> call, Response<CheckInAndOutResponse> response) {
                if(response.isSuccessful() && response.body() != null) {
                    Location location = new Location(
                            checkOutDto.getLocationCode(),
                            response.body().getLocation(),
                            response.body().getLocationId(),
                            response.body().getExtraInformation(),
                            "",
                            -1, //Default value for placeholder,
                            DateFormatter.formatStringToDate(response.body().getTimeStamp()),
                            DateFormatter.formatStringToDate(response.body().getExpireDate()),
                            response.body().getHasExit(),
                            response.body().getVisitId());
                    _manager.checkOutOfEvent(location, new Date());

                    _currentLocation.postValue(null);

                    startCheckinWorkflow(checkInDto, null);
                }
                else if(response.errorBody() != null) {
                    // A body that is empty or no JSON object shows the no-connection text.
                    ErrorObject error = ErrorObject.fromBody(response.errorBody());
                    if (error == null)
                        _handleSpecialError();
                    else
                        _handleUnsuccessfulCheckRequest(error.getErrorCode(), error.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<CheckInAndOutResponse> call, Throwable t) {
                _handleSpecialError();
            }
        });
    }

    /**
     * Compares the scanned location with the stored last visit: e.g. stored "A" and scanned "B"
     * without exit closes A and checks into B, scanned "A" with exit checks out of A, "A" without
     * exit reports already checked in, and "B" with exit is rejected as an invalid exit. Without a
     * stored visit the id compared is empty, so a location without exit starts a fresh check-in.
     */
    private void _decideRecheckingBehavior(Location location, LocationInfoDto locationDto, boolean hasExit){
        User currentUser = _manager.getCurrentUserReadable();

        String locationId = "";
        if(currentUser.getLastLocation() != null){
            locationId = currentUser.getLastLocation().getLocationId();
        }

        //if it is recheck after an exit
        if(hasExit && location.getLocationId().equals(locationId)){
            // The check-out targets the stored visit id while taking the type from the scanned
            // dto.
            CheckInAndOutDto dto = new CheckInAndOutDto(location.getLocationCode(), currentUser.getRegisterToken(), currentUser.getLastLocation().getVisitId(), "", ECheckMode.MODE_CHECKOUT, locationDto.getType(),"", "", FirebaseInstanceId.getInstance().getToken());
            makeCheckOutRequest(dto);

        }
        //if user already checked in inform him about it
        if(!hasExit && location.getLocationId().equals(locationId)){
            _manager.handleError(-1, R.string.already_checked_in);
        }
        //if user needs to recheck for another event; with no stored visit there is nothing to
        //check out of, so the check-in starts right away
        if(!hasExit && !location.getLocationId().equals(locationId) && currentUser.getLastLocation() == null){
            startCheckinWorkflow(locationDto, null);
        }
        else if(!hasExit && !location.getLocationId().equals(locationId)){
            // The check-out uses the stored location's code and visit id, not the newly scanned
            // code, because it closes the previous visit before the new check-in.
            CheckInAndOutDto dto = new CheckInAndOutDto(currentUser.getLastLocation().getLocationCode(), currentUser.getRegisterToken(), currentUser.getLastLocation().getVisitId(), "", ECheckMode.MODE_CHECKOUT, locationDto.getType(),"", "", FirebaseInstanceId.getInstance().getToken());
            _recheckUser(dto, locationDto);
        }
        //an exit of a location the user is not checked into is invalid
        if(hasExit && !location.getLocationId().equals(locationId)){
            _manager.handleError(-1, R.string.no_valid_entry);
        }
    }

    /**
     * When fields are passed, the caller's list itself is extended and returned, not a copy; with
     * null a new empty list is used. A required UID is appended as an AG_TEST field before all
     * fields are processed.
     */
    private List<RequestField> _buildRequestedFields(boolean uidRequired, List<RequestField> requestedFields) {
        List<RequestField> requestFields = new ArrayList<>();
        User currentUser = _manager.getCurrentUserReadable();

        if(requestedFields != null) {
            requestFields = requestedFields;
        }

        if(uidRequired) {
            if (currentUser.getUid() != null && !currentUser.getUid().isEmpty()) {
                requestFields.add(new RequestField(ERequestedFieldId.AG_TEST.getValue(), currentUser.getUid()));
            }
        }

        return _processRequestedFields(requestFields);
    }

    /**
     * Walks the fields in order: the value of every AG_TEST field is remembered for
     * _waitForTestResult, the last one winning when several occur, and CITY and STREET values are
     * replaced by "enc" in place because city and address reach the server only inside the
     * encrypted user data. Other fields pass unchanged.
     */
    private List<RequestField> _processRequestedFields(List<RequestField> requestFields) {
        for(RequestField rf : requestFields) {
            switch(ERequestedFieldId.fromString(rf.getId())) {
                case AG_TEST:
                    _tempAgTestId = rf.getValue();
                    break;
                case CITY:
                case STREET:
                    rf.setValue("enc");
                    break;
            }
        }

        return requestFields;
    }
}
