/*
 * Holds one rapid test record with its state, recorded and expiry dates, id, summary, value,
 * warned flag and the Location it was recorded at. Every field is final except the location, which
 * setRecordedAt can replace after construction.
 */
package de.obvolor.letmepass.model;

import de.obvolor.letmepass.common.utils.enums.ERapidTestState;

import java.util.Date;

public class RapidTestData {
    private final Date _recordedDate;
    private final Date _expireDate;
    private final ERapidTestState _state;
    private Location _recordedAt;
    private final String _summary;
    private final String _testValue;
    private final String _rapidTestId;
    private final boolean _warned;

    /**
     * Arguments come in a different order than the fields: state first, then the recorded date
     * before the expiry date. The location may be given here or set later.
     */
    public RapidTestData(ERapidTestState state, Date record, Date expire, String id, Location recordedAt, String summary, String value, boolean warned)
    {
        _recordedDate = record;
        _expireDate = expire;
        _rapidTestId = id;
        _state = state;
        _recordedAt = recordedAt;
        _summary = summary;
        _testValue = value;
        _warned = warned;
    }
    public Date getRecordedDate() { return _recordedDate; }
    public Date getExpireDate() { return _expireDate; }
    public ERapidTestState getState() { return _state; }
    public Location getRecordedAt() { return _recordedAt; }
    public String getSummary() { return _summary; }
    public String getTestValue() { return _testValue; }
    public String getRapidTestId() { return _rapidTestId; }
    public boolean isAlreadyWarned() { return _warned; }
    public void setRecordedAt(Location location) { _recordedAt = location; }
}
