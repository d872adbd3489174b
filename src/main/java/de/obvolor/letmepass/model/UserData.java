package de.obvolor.letmepass.model;

import com.google.gson.annotations.SerializedName;

/**
 * POJO that hold all user data
 */
public class UserData {

    /**
     * The serialized names are the JSON keys. Field names can change freely, but the key strings
     * must stay as they are.
     */
    @SerializedName("firstname")
    private String _firstName;
    @SerializedName("lastname")
    private String _lastName;
    @SerializedName("tel")
    private String _telefonnumber;
    @SerializedName("email")
    private String _email;
    @SerializedName("zip")
    private String _zip;
    @SerializedName("street")
    private String _address;
    @SerializedName("city")
    private String _city;

    /**
     * main and  only constructor to initiate all value
     * @param firstName of the user
     * @param lastName of the user
     * @param telefonnumber of the user
     * @param email of the user
     * @param zip of the user
     * @param city of the user
     * @param address of the user
     */
    public UserData(String firstName, String lastName, String telefonnumber, String email, String zip, String city, String address)
    {
        _firstName = firstName;
        _lastName = lastName;
        _telefonnumber = telefonnumber;
        _email = email;
        _zip = zip;
        // The parameter order is zip, city, address, while the fields are declared with street
        // before city. Match arguments by name, not by position.
        _address = address;
        _city = city;
    }
}
