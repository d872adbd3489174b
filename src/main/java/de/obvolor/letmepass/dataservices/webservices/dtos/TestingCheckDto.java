/*
 * Immutable request body pairing a user code with one field name and its value, all three final
 * and set once in the constructor, written under user_code, field and value.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

public class TestingCheckDto {

    @SerializedName("user_code")
    private final String _userCode;

    @SerializedName("field")
    private final String _field;

    @SerializedName("value")
    private final String _value;

    public TestingCheckDto(String userCode, String field, String value) {
        _userCode = userCode;
        _field = field;
        _value = value;
    }

    public String getUserCode() {
        return _userCode;
    }

    public String getField() {
        return _field;
    }

    public String getValue() {
        return _value;
    }
}
