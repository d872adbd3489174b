package de.obvolor.letmepass.model;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;

import java.util.Date;
import java.util.List;

/**
 * represents a location just after a successful checkin
 */
public class Location
{
    /**
     * Fields that no constructor sets keep Java defaults: null for objects and false for flags.
     * Only the shake color has its own default.
     */
    private String _locationCode;
    private String _locationId, _publicKey;
    private String _metaInfo;
    private String _name;
    /**
     * -1 means no shake color was stored. Only the five-argument constructor keeps it; the longer
     * ones overwrite it with the value passed in.
     */
    private int _shakeColor = -1;
    private Date _checkinTime;
    private Date _checkoutTime;
    private Date _expire;
    private boolean _hasExit;
    private String _visitId;
    /**
     * Stays null until setRequestedInformation is called. The setter stores the given list
     * reference, so later changes to that list show here.
     */
    private List<RequestField> _requestedInformation;
    private String _errorMessage;
    /**
     * Can-enter, error message, ticket and requires-uid are set only through setters, never by a
     * constructor.
     */
    private boolean _canEnter;
    private String _ticketInfo;
    private EBarcodeFormat _ticketFormat;
    private boolean _isCustom;
    private boolean _requiresUid;

    /**
     * constructor with all common values
     * @param locationCode the unique code of the location
     * @param name the name of the location
     * @param locationId the unique id of the location
     * @param metaInfo  the url for further information of the location(for example their webpage)
     */
    public Location(String locationCode, String name, String locationId, String metaInfo, String publicKey)
    {
        // This form leaves checkin, checkout, expire and visit id null, and hasExit, canEnter and
        // isCustom false.
        _locationCode = locationCode;
        _name = name;
        _metaInfo = metaInfo;
        _locationId = locationId;
        _publicKey = publicKey;
    }
    /**
     * constructor with all common and preliminate values
     * @param locationCode the unique code of the location
     * @param name the name of the location
     * @param locationId the unique id of the location
     * @param metaInfo  the url for further information of the location(for example their webpage)
     * @param publicKey the public Key of the location for checkin requests
     * @param checkinTime date of the checkin of the user
     * @param expire time to some informations expire
     * @param hasExit defines if this location could be checkout
     * @param visitId the id of this checkin to allow further identification
     */
    public Location(String locationCode, String name, String locationId, String metaInfo, String publicKey, int shakeColor, Date checkinTime, Date expire, boolean hasExit, String visitId)
    {
        // The common fields are set first through the shorter constructor, so every constructor
        // fills them the same way.
        this(locationCode, name, locationId, metaInfo, publicKey);
        _checkinTime = checkinTime;
        _expire = expire;
        _hasExit = hasExit;
        // Overwrites the -1 default. Passing -1 here keeps the meaning of no color.
        _shakeColor = shakeColor;
        // After this constructor the visit id is never null. The five-argument constructor, by
        // contrast, leaves it null.
        _visitId = visitId;
        //a missing visit id is stored as an empty string
        if(visitId == null) _visitId = "";
    }
    /**
     * constructor with all common and preliminate values
     * @param locationCode the unique code of the location
     * @param name the name of the location
     * @param locationId the unique id of the location
     * @param metaInfo  the url for further information of the location(for example their webpage)
     * @param publicKey the public Key of the location for checkin requests
     * @param checkinTime date of the checkin of the user
     * @param checkoutTime the time where the user checkout the location(could be null)
     * @param expire time to some informations expire
     * @param hasExit defines if this location could be checkout
     * @param visitId the id of this checkin to allow further identification
     * @param isCustom defines if the visit was appended to the card
     */
    public Location(String locationCode, String name, String locationId, String metaInfo, String publicKey, int shakeColor, Date checkinTime, Date checkoutTime, Date expire, boolean hasExit, String visitId, boolean isCustom)
    {
        // Chains to the ten-argument form, so the visit-id null rule applies here too.
        // checkoutTime may be null while the user is still checked in.
        this(locationCode,  name,  locationId,  metaInfo,  publicKey,  shakeColor,  checkinTime,  expire,  hasExit,  visitId);
        _checkoutTime = checkoutTime;
        _isCustom = isCustom;
    }

    /**
     * @return the unique code for lookups and post checkin
     */
    public String getLocationCode() { return _locationCode; }
    /**
     * @return the name of the new location
     */
    public String getName() { return _name; }
    /**
     * @return the time the user had checked in. Could be null
     */
    public Date getCheckinTime() { return _checkinTime; }
    /**
     * @return the time the user had checked out. Could be null if user is still checked in
     */
    public Date getCheckoutTime() { return _checkoutTime; }
    /**
     * Get the time the informations expires (for example Corona rapid tests)
     * @return the Date on which the informations expires
     */
    public Date getExpire() { return _expire; }
    /**
     * defines if this location has checkout capacities
     * @return boolean that defines if the user could checkout
     */
    public boolean getHasExit() { return _hasExit; }
    /**
     * defines if user is allowed to enter the location
     * @return true if user is allowed
     */
    public boolean getCanEnter() { return _canEnter; }
    /**
     * sets if user is allowed to enter the location
     * @param canEnter true if user is allowed
     */
    public void setCanEnter(boolean canEnter) { _canEnter = canEnter; }
    /**
     * returns the url for further information of the location(for example their webpage)
     * @return url to information page
     */
    public String getMetaInfo() { return _metaInfo; }
    /**
     * sets the url for further information of the location(for example their webpage)
     * @param metaInfo url to information page
     */
    public void setMetaInfo(String metaInfo) { _metaInfo = metaInfo; }
    /**
     * returns the unique id of the location
     * @return unique location id
     */
    public String getLocationId() { return _locationId; }
    /**
     * returns the shake colore of the location(If one is stored in the database)
     * @return shake color of the location. -1 if nothing was set
     */
    public int getShakeColor() {return _shakeColor; }
    /**
     * Returns the data which must be sent to the server if user enter this location
     * @return array of the requested data of the location
     */
    public List<RequestField> getRequestedInformation() {return _requestedInformation; }
    /**
     * sets the data which must be sent to the server if user enter this location
     * @param requestedInformation the requested data of the location
     */
    public void setRequestedInformation(List<RequestField> requestedInformation) { _requestedInformation = requestedInformation; }
    /**
     * gets the error that the backend might have send back for whatever reason
     * @return the error as string or null if there was no error
     */
    public String getErrorMessage() { return _errorMessage; }
    /**
     * sets the error that the backend might have send back for whatever reason
     * @param message the error as string or null if there was no error
     */
    public void setErrorMessage(String message) { _errorMessage = message; }
    /**
     * gets the public key of this location
     * @return the public key as string
     */
    public String getPublicKey() { return _publicKey; }
    /**
     * gets the id if the checkin process which have to be passed to further request to allow a direct identification
     * @return the visitid as string
     */
    public String getVisitId() { return _visitId; }
    /**
     * defines if the visit was appended to the card
     * @return true if the visit was scanned manually
     */
    public boolean getIsCustom() {return _isCustom; }
    /**
     * Get stored text of the ticket
     * @return string with stored information for the barcode or null if no text is stored
     */
    public String getTicketInfo() { return _ticketInfo; }
    /**
     * Get stored format of the ticket
     * @return BArcodeFormat of the stored barcode;
     */
    public EBarcodeFormat getTicketFormat() { return _ticketFormat; }
    /**
     * function to store updated informations for the ticket during checkin
     * @param ticketText new string for the barcode to store in database
     * @param format new BArcodeFormat  of the ticket to store in database
     */
    public void setTicket(String ticketText, EBarcodeFormat format)
    {
        // Text and format are always replaced together, so a new barcode text never keeps an older
        // format. Passing nulls clears the stored ticket.
        _ticketInfo = ticketText;
        _ticketFormat = format;
    }

    /**
     * No constructor sets this, so it is false until setRequiresUid is called.
     */
    public boolean getRequiresUid() { return _requiresUid; }
    public void setRequiresUid(boolean required) { _requiresUid = required; }

}
