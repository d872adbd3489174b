/*
 * Event kinds a notification can carry, keyed by the string in the notification's event field.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum  ENotificationEvent {
    DEFAULT(""),
    RECHECK_RAPID_TEST("checkagtestresult");

    private final String _id;

    ENotificationEvent(final String id){
        this._id = id;
    }


    public static ENotificationEvent fromString(final String value) {
        ENotificationEvent mode = DEFAULT;

        // Null must not be passed, since a String switch throws on it; anything but
        // "checkagtestresult" gives DEFAULT.
        switch(value) {
            case "checkagtestresult": mode = RECHECK_RAPID_TEST; break;
        }

        return mode;
    }

    public String getValue() {
        return _id;
    }
}
