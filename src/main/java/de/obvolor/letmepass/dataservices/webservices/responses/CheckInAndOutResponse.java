/*
 * Parsed reply to a check-in or check-out. On top of the error fields it holds the outcome,
 * location details, visit code, exit flag, requested fields with their prompt text, expiry,
 * timestamp and colour. Values stay as Gson read them, except the type, which getType converts to
 * ECheckType on each call.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.model.RequestField;

import java.util.List;

/**
 * Response for the checking in and out request
 */
public class CheckInAndOutResponse extends BaseResponse {

    /**
     * A Boolean rather than boolean, so a reply without the checkin key leaves null, which callers
     * must tell apart from false.
     */
    @SerializedName("checkin")
    private Boolean _wasSuccessful;

    @SerializedName("location")
    private String _location;

    @SerializedName("type")
    private String _type;

    @SerializedName("location_ext")
    private String _extraInfo;

    @SerializedName("location_id")
    private String _locationId;

    @SerializedName("user_code")
    private String _visitId;

    /**
     * Primitive, so a missing has_exit key reads as false.
     */
    @SerializedName("has_exit")
    private boolean _hasExit;

    @SerializedName("requested_fields")
    private List<RequestField> _requestFieldList;

    @SerializedName("request_text")
    private String _requestText;

    @SerializedName("expire")
    private String _expireDate;

    @SerializedName("time_stamp")
    private String _timeStamp;

    @SerializedName("color")
    private String _color;


    public Boolean getWasSuccessful() {
        return _wasSuccessful;
    }

    public String getLocation() {
        return _location;
    }

    public String getExtraInformation() {
        return _extraInfo;
    }

    public String getLocationId() {
        return _locationId;
    }

    public String getVisitId() {
        return _visitId;
    }

    public boolean getHasExit() {
        return _hasExit;
    }

    public String getExpireDate() {
        return _expireDate;
    }

    public String getTimeStamp() {
        return _timeStamp;
    }

    public String getColor() {
        return _color;
    }

    public String getRequestText() {
        return _requestText;
    }

    /**
     * Converts the stored string through ECheckType.fromString on every call; nothing is cached.
     */
    public ECheckType getType() {
        return ECheckType.fromString(_type);
    }

    public List<RequestField> getRequestFields() {
        return _requestFieldList;
    }
}
