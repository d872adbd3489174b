package de.obvolor.letmepass.dataservices.webservices;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import okhttp3.ResponseBody;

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
     * Reads the error object from a non-2xx reply's body.
     * @param body      the reply's error body, or null
     * @return  the error object, or null for no body, an empty one or one that is no JSON object
     *          (such as a gateway's error page)
     */
    public static ErrorObject fromBody(ResponseBody body)
    {
        try
        {
            return body == null ? null : new Gson().fromJson(body.charStream(), ErrorObject.class);
        }
        catch (JsonParseException e)
        {
            return null;
        }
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
