/*
 * Verification request body sending a user code and an SMS code together with a timestamp.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

import de.obvolor.letmepass.common.utils.DateFormatter;

import java.util.Date;

public class VerificationDto {

    @SerializedName("user_code")
    private String _userCode;

    @SerializedName("sms_code")
    private String _smsCode;

    @SerializedName("timestamp")
    private String _timestamp;

    public VerificationDto(String userCode, String smsCode) {
        _userCode = userCode;
        _smsCode = smsCode;
        // The timestamp records when this object was built, not when it is sent, in the text form
        // produced by DateFormatter.
        _timestamp = DateFormatter.formatDate(new Date());
    }

    public String getUserCode() {
        return _userCode;
    }

    public String getSmsCode() {
        return _smsCode;
    }

    public String getTimestamp() {
        return _timestamp;
    }
}
