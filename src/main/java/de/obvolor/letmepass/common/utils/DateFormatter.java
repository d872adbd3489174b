/*
 * Converts between Date values and the string forms used elsewhere: an ISO-style timestamp with a
 * numeric zone offset, a date-only file form, two German display forms, and an English HTTP-style
 * header date. Each call builds its own SimpleDateFormat, which is not thread-safe, in the default
 * time zone, so no formatter is shared between threads. Formatting null gives "".
 */
package de.obvolor.letmepass.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static String formatDate(final Date date) {
        String dateString = "";

        if (date != null) {
            // Z writes the offset as a sign and four digits, e.g. +0100, the form
            // formatStringToDate parses back.
            dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY).format(date);
        }

        return dateString;
    }


    public static String formatDateToFile(final Date date) {
        String dateString = "";

        if (date != null) {
            dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(date);
        }

        return dateString;
    }


    public static String formatDateToGermanReadable(final Date date) {
        String dateString = "";

        if (date != null) {
            dateString = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(date);
        }

        return dateString;
    }


    public static String formatDateToGermanReadableWithoutTime(final Date date) {
        String dateString = "";

        if (date != null) {
            dateString = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(date);
        }

        return dateString;
    }


    public static Date formatStringToDate(final String dateString) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
        // Null, empty or unparseable input returns the current time, not null, so a failed parse
        // looks like now.
        Date parsedDate = new Date();

        if (dateString != null && !dateString.isEmpty()) {
            try {
                parsedDate = dateFormatter.parse(dateString);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        return parsedDate;
    }


    public static Date formatDateHeader(final String dateString) {
        // Locale.ENGLISH is required because header day and month names such as Mon are English
        // and would not parse under a German locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        Date parsedDate = new Date();

        if (dateString != null && !dateString.isEmpty()) {
            try {
                parsedDate = dateFormatter.parse(dateString);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        return parsedDate;
    }
}
