/*
 * Parsed reply to a location lookup, giving its name, extra text, id, an exit flag, a public key
 * string and flags for which visitor details the location requires.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response for the fetch location request
 */
public class LocationCheckResponse extends BaseResponse {

    @SerializedName("location")
    private String _location;

    @SerializedName("location_ext")
    private String _extraInfo;

    @SerializedName("location_id")
    private String _locationId;

    @SerializedName("is_exit")
    private boolean _isExit;

    /**
     * Kept exactly as the server sends it; no key parsing happens in this class.
     */
    @SerializedName("pubkey")
    private String _publicEncryptionKey;

    @SerializedName("city_required")
    private boolean _cityRequired;

    @SerializedName("street_required")
    private boolean _streetRequired;

    /**
     * The JSON key is uid, not a name ending in required, yet it maps to this boolean flag.
     */
    @SerializedName("uid")
    private boolean _uidRequired;

    /**
     * Like the other boolean flags, this is false when the key is absent.
     */
    @SerializedName("needs_agtest")
    private boolean _testRequired;

    public String getLocation() {
        return _location;
    }

    public String getExtraInformation() {
        return _extraInfo;
    }

    public String getLocationId() {
        return _locationId;
    }

    public boolean getIsExit() {
        return _isExit;
    }

    public String getPublicEncryptionKey() {
        return _publicEncryptionKey;
    }

    public boolean isCityRequired() {
        return _cityRequired;
    }

    public boolean isStreetRequired() {
        return _streetRequired;
    }

    public boolean isUidRequired() {
        return _uidRequired;
    }

    public boolean isTestRequired() {
        return _testRequired;
    }

}
