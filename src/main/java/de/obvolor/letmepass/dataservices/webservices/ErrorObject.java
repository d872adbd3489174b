package de.obvolor.letmepass.dataservices.webservices;

import com.google.gson.annotations.SerializedName;

/**
 * The ErrorObject Model is a POJO object
 * representing the JSON error object that comes
 * from the API to handle errors.
 */
public class ErrorObject
{
    /**
     * The error message from the API.
     */
    @SerializedName("errormessage")
    private String _errorMessage;
    
    /**
     * The error code from the API.
     */
    @SerializedName("errorcode")
    private int _errorCode;
    
    /**
     * Public constructor to instantiate new error objects.
     * @param errorCode         the code of the error to return
     * @param errorMessage      the error message string
     */
    public ErrorObject(int errorCode, String errorMessage)
    {
        // Gson fills the fields through their serialized names, not through this constructor. A
        // reply without "errorcode" yields code 0, and one without "errormessage" yields a null
        // message.
        this._errorCode = errorCode;
        this._errorMessage = errorMessage;
    }
    
    /**
     * Returns the error message that should be displayed to the user.
     * @return  the message of the error
     */
    public String getErrorMessage()
    {
        return this._errorMessage;
    }
    
    /**
     * Returns the error code from the returned object.
     * @return  the code of the error
     */
    public int getErrorCode()
    {
        return this._errorCode;
    }
}
