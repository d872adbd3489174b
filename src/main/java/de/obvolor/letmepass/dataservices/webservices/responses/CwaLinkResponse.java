/*
 * Reply carrying a single URL, read from cwa_url and returned by getLink.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

public class CwaLinkResponse extends BaseResponse {
    @SerializedName("cwa_url")
    private String _cwaLink;

    public String getLink() {
        return _cwaLink;
    }
}
