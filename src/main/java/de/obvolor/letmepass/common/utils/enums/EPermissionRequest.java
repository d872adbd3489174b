/*
 * Request codes sent with permission requests, so the result callback can tell which request it
 * answers.
 */
package de.obvolor.letmepass.common.utils.enums;

public enum EPermissionRequest {
    PERMISSION_BLUETOOTH(7077),
    PERMISSION_LOCATION(7707);

    private final int value;

    EPermissionRequest(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
