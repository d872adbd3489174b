/*
 * Request body for a check-in or check-out call, whose fields Gson writes under the snake_case
 * keys given in each @SerializedName. The mode is stored as the string from ECheckMode.getValue().
 * The type is stored as a raw string by the constructor, or as ECheckType.getValue() by setType,
 * so a caller may build the object and then replace its type. The requested-field list is set only
 * by the longer constructor.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.model.RequestField;

import java.util.List;

/**
 * Data transfer object for checking in und out
 */
public class CheckInAndOutDto {

    @SerializedName("location_code")
    private String _locationCode;

    @SerializedName("register_token")
    private String _registerToken;

    @SerializedName("user_code")
    private String _visitCode;

    @SerializedName("user_data")
    private String _userData;

    @SerializedName("mode")
    private String _mode;

    @SerializedName("type")
    private String _type;

    @SerializedName("lat")
    private String _lat;

    @SerializedName("long")
    private String _long;

    @SerializedName("fbtoken")
    private String _fbtoken;

    @SerializedName("requested_fields")
    private List<RequestField> _requestFields;

    /**
     * The mode must not be null, because getValue() is called on it at once; every other argument
     * is kept as given, null included.
     */
    public CheckInAndOutDto(String locationCode, String registerToken, String visitCode, String userData, ECheckMode mode, String type,
                            String lat, String lng, String fbToken) {
        _locationCode = locationCode;
        _registerToken = registerToken;
        _visitCode = visitCode;
        _userData = userData;
        _mode = mode.getValue();
        _type = type;
        _lat = lat;
        _long = lng;
        _fbtoken = fbToken;
    }

    /**
     * Runs the shorter constructor first, so all shared fields are set the same way, then attaches
     * the requested fields; with the shorter constructor alone the list stays null.
     */
    public CheckInAndOutDto(String locationCode, String registerToken, String visitCode, String userData, ECheckMode mode, String type,
                            String lat, String lng, String fbToken, List<RequestField> requestFields) {
        this(locationCode, registerToken, visitCode, userData, mode, type, lat, lng, fbToken);
        _requestFields = requestFields;
    }


    public String getLocationCode() {
        return _locationCode;
    }

    public String getRegisterToken() {
        return _registerToken;
    }

    public String getVisitCode() {
        return _visitCode;
    }

    public String getUserData() {
        return _userData;
    }

    public String getMode() {
        return _mode;
    }

    public String getType() {
        return _type;
    }

    public String getLatitude() {
        return _lat;
    }

    public String getLongitude() {
        return _long;
    }

    public String getFbtoken() {
        return _fbtoken;
    }

    public List<RequestField> getRequestFields() {
        return _requestFields;
    }

    /**
     * Overwrites the type given to the constructor with the enum's string value; a null type
     * throws here.
     */
    public void setType(ECheckType type) {
        _type = type.getValue();
    }
}
