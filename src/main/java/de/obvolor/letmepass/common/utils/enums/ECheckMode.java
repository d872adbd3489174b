/*
 * Check-in and check-out modes with their wire strings, read through fromString and written
 * through getValue.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum ECheckMode {
    MODE_CHECKIN("checkin"),
    MODE_CHECKOUT("checkout");

    private final String _mode;

    ECheckMode(final String mode){
        this._mode = mode;
    }


    public static ECheckMode fromString(final String value) {
        ECheckMode mode = MODE_CHECKIN;

        // value must not be null, since a String switch on null throws; any unknown string falls
        // back to MODE_CHECKIN.
        switch(value) {
            case "checkin": mode = MODE_CHECKIN; break;
            case "checkout": mode = MODE_CHECKOUT; break;
        }

        return mode;
    }

    public String getValue() {
        return _mode;
    }
}
