/*
 * Shared part of the response classes here: an error code and message that Gson fills from
 * errorcode and errormessage, inherited by each subclass.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response Base Class (Basisdaten, für jede Response vorhanden)
 */
public class BaseResponse {

    /**
     * Stays 0 when the reply has no errorcode key.
     */
    @SerializedName("errorcode")
    private int _errorCode;

    @SerializedName("errormessage")
    private String _errorMessage;


    public int getErrorCode() {
        return _errorCode;
    }

    public void setErrorCode(int errorCode) {
        _errorCode = errorCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
