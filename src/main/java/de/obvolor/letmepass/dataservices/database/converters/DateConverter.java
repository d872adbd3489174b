/*
 * Room type converters that map a Date to and from its epoch-millisecond timestamp, passing null
 * through unchanged in both directions so nullable date columns stay NULL.
 */
package de.obvolor.letmepass.dataservices.database.converters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Date convter for Date - Timestamp (long) convertion
 */
public class DateConverter
{

    @TypeConverter
    public static Date fromTimestamp (Long value)
    {
        return value == null ? null : new Date (value);
    }

    @TypeConverter
    public static Long dateToTimestamp (Date date)
    {
        return date == null ? null : date.getTime ();
    }

}
