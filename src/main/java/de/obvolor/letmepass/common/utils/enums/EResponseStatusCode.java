/*
 * Status codes of service responses: small numbers, HTTP-style codes and codes from 1000 up, plus
 * CUSTOM_MISSING_UID at 991000. fromInteger maps a received integer to its constant, and getValue
 * gives the integer back.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum EResponseStatusCode {
    SERVICE_ERROR_UNSPECIFIED(-1),
    SERVICE_NO_ERROR(0),
    SERVICE_MORE_INFORMATION_REQUIRED(1),
    SERVICE_GENERAL_SUCCESS(200),
    SERVICE_GENERAL_FAILURE(400),
    SERVICE_WRONG_CREDENTIALS(403),
    SERVICE_ENTRY_DENIED(1000),
    SERVICE_INVALID_DATA(1001),

    CUSTOM_MISSING_UID(991000);

    private final int value;

    EResponseStatusCode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static EResponseStatusCode fromInteger(final int value){
        EResponseStatusCode status = SERVICE_ERROR_UNSPECIFIED;

        // Any code without a case, including -1 itself, gives SERVICE_ERROR_UNSPECIFIED; e.g. 404
        // is not listed and lands there.
        switch(value) {
            case 0: status = SERVICE_NO_ERROR; break;
            case 1: status = SERVICE_MORE_INFORMATION_REQUIRED; break;
            case 200: status = SERVICE_GENERAL_SUCCESS; break;
            case 400: status = SERVICE_GENERAL_FAILURE; break;
            case 403: status = SERVICE_WRONG_CREDENTIALS; break;
            case 991000: status = CUSTOM_MISSING_UID; break;
            case 1000: status = SERVICE_ENTRY_DENIED; break;
            case 1001: status = SERVICE_INVALID_DATA; break;
        }

        return status;
    }
}
