/*
 * Identifiers of the data fields a request can ask for, such as a test result, a ticket or address
 * parts, keyed by their strings.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum ERequestedFieldId {
    DEFAULT(""),
    AG_TEST("agtest"),
    TICKET("ticket"),
    STREET("street"),
    CITY("city");

    private final String _id;

    ERequestedFieldId(final String id){
        this._id = id;
    }


    public static ERequestedFieldId fromString(final String value) {
        ERequestedFieldId mode = DEFAULT;

        // value must not be null, since a String switch throws on it; unknown strings give
        // DEFAULT.
        switch(value) {
            case "street": mode = STREET; break;
            case "city": mode = CITY; break;
            case "agtest": mode = AG_TEST; break;
            case "ticket": mode = TICKET; break;
        }

        return mode;
    }

    public String getValue() {
        return _id;
    }
}
