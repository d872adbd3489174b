package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

// Data transfer object used to get an sms code from the server
public class SmsCodeRequestDto {

    /**
     * The user code is the only field, sent under the key "user_code".
     */
    @SerializedName("user_code")
    private String _userCode;

    public SmsCodeRequestDto(String userCode) {
        _userCode = userCode;
    }

    public String getUserCode() {
        return _userCode;
    }
}
