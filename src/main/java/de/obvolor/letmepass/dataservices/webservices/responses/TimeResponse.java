package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response for the fetch time request
 * (returns the current server time)
 */
public class TimeResponse extends BaseResponse {

    /**
     * The server time arrives under "time_stamp" as an unparsed string.
     */
    @SerializedName("time_stamp")
    private String _timestamp;

    public String getTimeStamp() {
        return _timestamp;
    }


}
