/*
 * Parsed coupon-check reply giving whether the coupon is valid, when it becomes valid and when it
 * expires, plus the server timestamp, all dates kept as the strings received.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

// Response for the coupon request
public class CouponResponse extends BaseResponse {

    /**
     * A missing valid key leaves this false.
     */
    @SerializedName("valid")
    private boolean _isValid;

    @SerializedName("valid_from")
    private String _validFrom;

    @SerializedName("expire")
    private String _expirationDate;

    @SerializedName("time_stamp")
    private String _timeStamp;


    public boolean getIsValid() {
        return _isValid;
    }

    public String getValidFrom() {
        return _validFrom;
    }

    public String getExpirationDate() {
        return _expirationDate;
    }

    public String getTimeStamp() {
        return _timeStamp;
    }

}
