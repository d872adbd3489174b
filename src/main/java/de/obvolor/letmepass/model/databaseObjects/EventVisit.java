package de.obvolor.letmepass.model.databaseObjects;

import java.util.Date;

/**
 * class to store all EventVisit attributes without blocking database objects
 */
public class EventVisit
{
    /**
     * Only the checkout time and the rapid test id can change after construction. Every other
     * value is fixed by the full constructor.
     */
    public String _visitId;
    private String _locationName;
    private String _locationId;
    private int _shakeColor;
    private String _metainfo;
    private Date _checkinTime;
    private Date _checkoutTime;
    private Date _expireTime;
    private boolean _hasExit;
    private boolean _isCustom;
    private String _rapidTestId;
    private boolean _wasUidRequired;

    /**
     * simple constructor that creates the eventvisit that do not have a checkout time(for example because the checkin has happened but not finished)
     * @param visitId id of the eventvisit
     * @param locationName name of the visited location
     * @param locationId id of the visited location(for fast identifications)
     * @param metainfo specific informations about the location
     * @param shakeColor color for displaying the location correctly and allow easier identifiaction
     * @param checkinTime date of checkin
     * @param expireTime date at which the informations stored during the checkin expires
     * @param hasExit boolean that defines if the location could be checked out
     * @param wasUidRequired if the uid of the user was required
     */
    public EventVisit(String visitId, String locationName, String locationId, String metainfo, int shakeColor, Date checkinTime, Date expireTime, boolean hasExit, boolean wasUidRequired)
    {
        // Delegates with checkout time null, isCustom false and no rapid test id. The visit has no
        // checkout until setCheckoutTime stores one.
        this(visitId, locationName, locationId, metainfo, shakeColor, checkinTime, null, expireTime, hasExit, false, null, wasUidRequired);
    }
    /**
     * standard constructor
     * @param visitId id of the eventvisit
     * @param locationName name of the visited location
     * @param locationId id of the visited location(for fast identifications)
     * @param metainfo specific informations about the location
     * @param shakeColor color for displaying the location correctly and allow easier identifiaction
     * @param checkinTime date of checkin
     * @param checkoutTime date of the checkout(Could be null)
     * @param expireTime date at which the informations stored during the checkin expires
     * @param hasExit boolean that defines if the location could be checked out
     * @param isCustom boolean that defines if the visit has appended manually
     * @param rapidTestId id of the rapid test saved with this visit(could be null)
     * @param wasUidRequired if the uid of the user was required
     */
    public EventVisit(String visitId, String locationName, String locationId, String metainfo, int shakeColor, Date checkinTime, Date checkoutTime, Date expireTime, boolean hasExit, boolean isCustom, String rapidTestId, boolean wasUidRequired)
    {
        // The argument order is metainfo then shakeColor, while the fields are declared the other
        // way round. Pass by parameter name to avoid swapping them.
        _visitId = visitId;
        _locationName = locationName;
        _locationId = locationId;
        _shakeColor = shakeColor;
        _metainfo = metainfo;
        _checkinTime = checkinTime;
        _checkoutTime = checkoutTime;
        _expireTime = expireTime;
        _hasExit = hasExit;
        _isCustom = isCustom;
        _rapidTestId = rapidTestId;
        _wasUidRequired = wasUidRequired;
    }
    /**
     * getter for id of the eventvisit
     * @return id as string
     */
    public String getEventVisitId()
    {
        return _visitId;
    }
    /**
     * getter for the name of the visited location
     * @return name as string
     */
    public String getLocationName() { return _locationName; }
    /**
     * getter for the checkin date
     * @return date
     */
    public Date getCheckinTime() { return _checkinTime; }
    /**
     * getter for the checkout date(could be null if no checkout was appended)
     * @return date
     */
    public Date getCheckoutTime() { return _checkoutTime; }
    /**
     * boolean if the location locations has an exit
     * @return boolean
     */
    public boolean getHasExit() { return _hasExit; }
    /**
     * getter for the expire date
     * @return date
     */
    public Date getExpireTime() { return _expireTime; }
    /**
     * Get stored information for the location during checkin
     * @return stored info
     */
    public String getMetainfo() { return _metainfo; }
    /**
     * getter for the id of the visited location
     * @return id as string
     */
    public String getLocationId() { return _locationId; }
    /**
     * getter for the color for this location
     * @return color as int
     */
     public int getShakeColor() { return _shakeColor; }
     /**
      * Get if this was stored manually
      * @return boolean if it was stored manually
      */
     public boolean getIsCustom() { return _isCustom; }
    /**
     * Get linked rapid test id
     * @return id of rapid test
     */
    public String getRapidTestId() { return _rapidTestId; }

    /**
     * No setter exists, so a visit keeps the uid requirement it was created with.
     */
    public boolean getWasUidRequired() { return _wasUidRequired; }

    /**
     * sets rapid test id for this location
     * @param id of rapid test
     */
    public void setRapidTestId(String id) { _rapidTestId = id; }
    /**
     * Sets the checkout date
     * @param checkoutTime the time of checkout
     */
    public void setCheckoutTime(Date checkoutTime){_checkoutTime = checkoutTime;}
}
