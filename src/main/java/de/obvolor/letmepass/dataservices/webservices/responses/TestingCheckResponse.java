/*
 * Reply to a testing check, using the same user_code, field and value keys as TestingCheckDto and
 * adding a status, expiry, message, test date-time and summary, all kept as strings.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class TestingCheckResponse extends BaseResponse {

    @SerializedName("user_code")
    private String _userCode;

    @SerializedName("field")
    private String _field;

    @SerializedName("value")
    private String _value;

    /**
     * Kept as raw text; unlike the type in CheckInAndOutResponse, nothing here converts it to an
     * enum.
     */
    @SerializedName("status")
    private String _status;

    @SerializedName("expire")
    private String _expire;

    @SerializedName("message")
    private String _message;

    @SerializedName("test_datetime")
    private String _testDatetime;

    @SerializedName("summary")
    private String _summary;

    public String getUserCode() {
        return _userCode;
    }

    public String getField() {
        return _field;
    }

    public String getValue() {
        return _value;
    }

    public String getStatus() {
        return _status;
    }

    public String getExpire() {
        return _expire;
    }

    public String getMessage() {
        return _message;
    }

    public String getTestDatetime() {
        return _testDatetime;
    }

    public String getSummary() {
        return _summary;
    }
}
