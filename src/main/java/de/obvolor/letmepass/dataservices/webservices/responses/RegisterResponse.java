/*
 * Registration reply holding the user code and a timestamp from the server, both as plain strings
 * alongside the error fields.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse {

    @SerializedName("user_code")
    private String _usercode;

    @SerializedName("time_stamp")
    private String _timestamp;

    public String getUsercode() {
        return _usercode;
    }

    public String getTimestamp() {
        return _timestamp;
    }
}
