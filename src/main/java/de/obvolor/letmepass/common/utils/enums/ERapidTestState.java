/*
 * Rapid-test states, stored as integers through getRawValue and fromInteger and read from a server
 * result string through fromResponse.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum ERapidTestState {
    ERROR(-1),
    NOT_TESTING(0),
    TESTING(1),
    POSITIVE(2),
    NEGATIVE(3),
    INVALID(4);

    private int rawValue;

    ERapidTestState(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public static ERapidTestState fromInteger(int rawValue) {
        // Each state's raw value maps back to that state; 0 and any unlisted number, e.g. 7, fall
        // through to NOT_TESTING.
        switch (rawValue) {
            case -1:
                return ERapidTestState.ERROR;
            case 1:
                return ERapidTestState.TESTING;
            case 2:
                return ERapidTestState.POSITIVE;
            case 3:
                return ERapidTestState.NEGATIVE;
            case 4:
                return ERapidTestState.INVALID;
            default:
                return ERapidTestState.NOT_TESTING;
        }
    }

    public static ERapidTestState fromResponse(final String value) {
        // Null gives null rather than a state, so callers must check.
        if (value == null) {
            return null;
        }

        // "true" means a positive result and "false" a negative one; any other unknown string
        // gives NOT_TESTING.
        switch (value) {
            case "true":
                return POSITIVE;
            case "false":
                return NEGATIVE;
            case "invalid":
                return INVALID;
            default:
                return NOT_TESTING;
        }
    }
}
