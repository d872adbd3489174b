/*
 * Registration request body that Gson writes as a single JSON key, email, holding the address
 * passed to the constructor.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

public class RegisterUserDto {

    @SerializedName("email")
    private String _emailAddress;

    public RegisterUserDto(String phoneNumber, String emailAddress) {
        _emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }
}
