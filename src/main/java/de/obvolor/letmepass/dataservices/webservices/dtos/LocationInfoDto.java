/*
 * Request body for looking up a location by its code, carrying the check type and a position as
 * latitude and longitude strings under the JSON keys type, lat and long.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

import de.obvolor.letmepass.common.utils.enums.ECheckType;

/**
 * Data Transfer Object used to fetch an existing location by its code
 */
public class LocationInfoDto {

    @SerializedName("location_code")
    private String _locationCode;

    @SerializedName("type")
    private String _type;

    @SerializedName("lat")
    private String _lat;

    @SerializedName("long")
    private String _long;


    /**
     * @param locationCode location code
     */
    public LocationInfoDto(String locationCode, ECheckType type, String lat, String lng) {
        _locationCode = locationCode;
        // The type is converted to its string value here, so a null type throws, while setType
        // later accepts a plain string instead.
        _type = type.getValue();
        _lat = lat;
        _long = lng;
    }

    public String getLocationCode() {
        return _locationCode;
    }

    public String getType() {
        return _type;
    }

    public String getLat() {
        return _lat;
    }

    public String getLong() {
        return _long;
    }

    public void setType(String type) {
        _type = type;
    }
}
