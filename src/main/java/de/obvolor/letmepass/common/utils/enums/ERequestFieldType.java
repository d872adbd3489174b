/*
 * Input types of the fields a request can ask the user to fill in, keyed by their strings.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum ERequestFieldType {
    NUMBER("num"),
    CHECKBOX("checkbox"),
    QR("qr"),
    TICKET("ticket"),
    DEFAULT("");

    private final String _type;

    ERequestFieldType(final String type){
        this._type = type;
    }


    public static ERequestFieldType fromString(final String value) {
        ERequestFieldType type = DEFAULT;

        // value must not be null, since a String switch throws on it; unknown strings give
        // DEFAULT.
        switch(value) {
            case "num": type = NUMBER; break;
            case "checkbox": type = CHECKBOX; break;
            case "qr": type = QR; break;
            case "ticket": type = TICKET; break;
        }

        return type;
    }

    public String getValue() {
        return _type;
    }
}
