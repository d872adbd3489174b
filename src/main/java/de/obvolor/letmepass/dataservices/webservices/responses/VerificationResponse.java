/*
 * Verification reply stating whether the SMS code was confirmed, plus a server timestamp.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class VerificationResponse extends BaseResponse {

    @SerializedName("confirmed")
    private boolean _isConfirmed;

    @SerializedName("time_stamp")
    private String _timestamp;

    /**
     * Boxes the primitive field, so it never returns null; a missing confirmed key gives false.
     */
    public Boolean getIsConfirmed() {
        return _isConfirmed;
    }

    public String getTimestamp() {
        return _timestamp;
    }

}
