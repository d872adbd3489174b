/*
 * Room type converters that store a Location as a JSON string through Gson. Writing formats every
 * Date field with one text pattern. Reading parses dates with a custom deserializer that tries
 * that pattern and then a second one, so stored rows in either form still load. A fresh Gson
 * instance is built on every call.
 */
package de.obvolor.letmepass.dataservices.database.converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.obvolor.letmepass.model.Location;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationConverter
{

    @TypeConverter
    public static Location fromString (String locationString)
    {
        // Reading registers a custom Date parser, so writing pins the Date text to its first
        // pattern.
        Gson deserializer = new GsonBuilder ()
                .registerTypeAdapter (Date.class, new DateDeserializer ())
                .create ();
        return deserializer.fromJson (locationString, Location.class);
    }

    @TypeConverter
    public static String fromLocation (Location location)
    {
        Gson serializer = new GsonBuilder ().setDateFormat ("MMM dd, yyyy h:mm:ss a").create ();
        return serializer.toJson (location);
    }

    /**
     * Tries the English 12-hour pattern with an AM/PM marker first, then a pattern without the
     * marker. If both fail, the Date comes back null rather than the whole Location failing to
     * load.
     */
    private static class DateDeserializer implements JsonDeserializer<Date>
    {

        @Override
        public Date deserialize (JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            Date result;
            // getAsString throws if the JSON value is not a primitive, for example an object.
            String time = json.getAsString ();
            try
            {
                result = new SimpleDateFormat ("MMM dd, yyyy h:mm:ss a", Locale.ENGLISH).parse (time);
            } catch (ParseException e)
            {
                e.printStackTrace ();
                try
                {
                    result = new SimpleDateFormat ("MMM dd, yyyy hh:mm:ss", Locale.US).parse (time);
                } catch (ParseException e1)
                {
                    e1.printStackTrace ();
                    result = null;
                }
            }
            return result;
        }
    }
}
