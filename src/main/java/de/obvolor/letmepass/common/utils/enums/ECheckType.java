/*
 * Kinds of check (QR scan, beacon, GPS), each paired with the lowercase string it is exchanged as,
 * converted by fromString and getValue.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum ECheckType {
    TYPE_UNKNOWN("unknown"),
    TYPE_QR("qr"),
    TYPE_BEACON("beacon"),
    TYPE_GPS("gps");

    private final String _type;

    ECheckType(String type){
        this._type = type;
    }


    public static ECheckType fromString(final String value) {
        ECheckType type = TYPE_UNKNOWN;

        // Null and unknown strings give TYPE_UNKNOWN; so does "unknown" itself, which has no case.
        if (value != null) {
            switch(value) {
                case "qr": type = TYPE_QR; break;
                case "beacon": type = TYPE_BEACON; break;
                case "gps": type = TYPE_GPS; break;
            }
        }

        return type;
    }

    public String getValue() {
        return _type;
    }
}
