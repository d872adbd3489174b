package de.obvolor.letmepass.model;

import de.obvolor.letmepass.common.utils.enums.ECheckType;

/**
 * class to allow easier specific requests for this database object
 */
public class RequestFieldTempInfos {

    /**
     * Pairs a location id with a check type. Both are fixed after construction.
     */
    private String _locationId;
    private ECheckType _type;

    public RequestFieldTempInfos(String locationId, ECheckType type)
    {
        _locationId = locationId;
        _type = type;
    }

    public String getLocationId() { return _locationId; }
    public ECheckType getType() { return _type; }
}
