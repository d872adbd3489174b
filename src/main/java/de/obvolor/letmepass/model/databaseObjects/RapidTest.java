/*
 * Holds a rapid test with its id, expiry and recorded dates, an int status, summary, value and
 * warned flag; nothing changes a field after the constructor sets it.
 */
package de.obvolor.letmepass.model.databaseObjects;

import java.util.Date;

public class RapidTest
{
    private String _testId;
    private Date _expireDate;
    private Date _recordedDate;
    private int _status;
    private String _summary;
    private String _value;
    private boolean _alreadyWarned;

    /**
     * The expiry date comes before the recorded date here, the reverse of RapidTestData's
     * constructor, so swapped Date arguments still compile.
     */
    public RapidTest(String testId, Date expire, Date record, int status, String summary, String value, boolean alreadyWarned)
    {
        _testId = testId;
        _expireDate = expire;
        _recordedDate = record;
        _status = status;
        _summary = summary;
        _value = value;
        _alreadyWarned = alreadyWarned;
    }

    public String getTestId() { return _testId; }
    public Date getRecordedDate() { return _recordedDate; }
    public Date getExpireDate() { return _expireDate; }
    public int getStatus() { return _status; }
    public String getSummary() { return _summary; }
    public String getValue() { return _value; }
    public boolean getAlreadyWarned() { return _alreadyWarned; }
}
