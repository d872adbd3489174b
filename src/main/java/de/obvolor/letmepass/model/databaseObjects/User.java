package de.obvolor.letmepass.model.databaseObjects;

import de.obvolor.letmepass.model.Location;

/**
 * model of the user stored in the database
 */
public class User
{
    //database stuff
    public int id;

    /**
     * Tester id, last checkin type, testing status and last location are not constructor
     * arguments. They start null or 0 and are filled only through setters.
     */
    private String _salutation;
    private String _firstName;
    private String _lastName;
    private String _telefonNumber;
    private String _emailAddress;
    private String _countryCode;
    private String _zipCode;
    private String _city;
    private String _address;
    private String _fbtoken;
    private String _registerToken;
    private String _uid;
    private String _testerId;
    private String _lastCheckinType;
    /**
     * Stays 0 until setTestingStatus is called. The int is stored without any mapping or range
     * check.
     */
    private int _testingStatus;
    private boolean _isValidated;
    /**
     * Holds a Location object rather than an id. setLastLocation stores the given instance, so
     * later changes to that Location show here too.
     */
    private Location _lastLocation;

    /**
     * simple constructor to set all needed user value
     * @param firstName of the user
     * @param lastName of the user
     * @param telefonNumber of the user
     * @param emailAddress of the user
     * @param countryCode of the user
     * @param zipCode of the user
     * @param city of the user
     * @param address of the user
     * @param fbtoken token for firebase
     * @param registerToken an own token to allow further identifications
     * @param uid of the user
     */
    public User(String salutation, String firstName, String lastName, String telefonNumber, String emailAddress, String countryCode, String zipCode, String city, String address, String fbtoken, String registerToken, String uid)
    {
        // Salutation is the first argument, ahead of the names, and is stored as given.
        _salutation = salutation;
        _firstName = firstName;
        _lastName = lastName;
        _telefonNumber = telefonNumber;
        _emailAddress = emailAddress;
        _countryCode = countryCode;
        _zipCode = zipCode;
        _city = city;
        _address = address;
        _fbtoken = fbtoken;
        _registerToken = registerToken;
        // A newly constructed user always starts unvalidated. Only setIsValidated changes this.
        _isValidated = false;
        // The uid can be replaced later through setUid.
        _uid = uid;
    }

    /**
     * getter for salutation of the user
     * @return salutation of the user
     */
    public String getSalutation(){return _salutation;}
    /**
     * getter for first name of the user
     * @return first name of the user
     */
    public String getFirstName(){return _firstName;}
    /**
     * getter for last name of the user
     * @return last name of the user
     */
    public String getLastName(){return _lastName;}
    /**
     * getter for telefon number of the user
     * @return telefon number of the user
     */
    public String getTelefonNumber(){return _telefonNumber;}
    /**
     * getter for email address of the user
     * @return email address of the user
     */
    public String getEmailAddress(){return _emailAddress;}
    /**
     * getter for country code of the user
     * @return country code of the user
     */
    public String getCountryCode() { return _countryCode; }
    /**
     * getter for zip code of the user
     * @return zip code of the user
     */
    public String getZipCode(){return _zipCode;}
    /**
     * getter for city of the user
     * @return city of the user
     */
    public String getCity(){return _city;}
    /**
     * getter for address of the user
     * @return address of the user
     */
    public String getAddress(){return _address;}
    /**
     * getter for firebase token of the user
     * @return firebase token of the user
     */
    public String getFbtoken(){return _fbtoken;}
    /**
     * getter for register token of the user
     * @return register token of the user
     */
    public String getRegisterToken(){return _registerToken;}
    /**
     * getter whatever the user is validated or not
     * @return whatever the user is validated or not
     */
    public boolean getIsValidated(){return _isValidated;}
    /**
     * getter for the last status update
     * @return last status update
     */
    public int getTestingStatus(){return _testingStatus;}
    /**
     * getter for the last testerId status update
     * @return last testerId status update
     */
    public String getTesterId(){return _testerId;}
    /**
     * getter for the last location which appended an status update
     * @return last location
     */
    public Location getLastLocation() { return _lastLocation; }
    /**
     * getter for the last checkin type
     * @return string of the last checkin type
     */
    public String getLastCheckinType() { return _lastCheckinType; }
    /**
     * getter of the used uid
     * @return uid code of the user
     */
    public String getUid() { return _uid; }

    /**
     * sets whether the user is validated
     * @param val true if user is validated
     */
    public void setIsValidated(boolean val){this._isValidated = val;}
    /**
     * sets the last location that updated the status
     * @param location last location that updated the status
     */
    public void setLastLocation(Location location){_lastLocation = location;}
    /**
     * sets the last checkin type of the user
     * @param type checkin type of the user(as string)
     */
    public void setLastCheckinType(String type){_lastCheckinType = type;}
    /**
     * sets the last status update of the user
     * @param status last status update
     */
    public void setTestingStatus(int status){_testingStatus = status;}
    /**
     * sets the tester id of the last status update
     * @param id tester id of the last status update
     */
    public void setTesterId(String id){_testerId = id;}
    /**
     * sets the used uid
     * @param uid code of the user
     */
    public void setUid(String uid) { _uid = uid; }
}
