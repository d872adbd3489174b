/*
 * Pairs a message string with an ERapidTestState; only the constructor sets them, and the two
 * getters read them.
 */
package de.obvolor.letmepass.model;

import de.obvolor.letmepass.common.utils.enums.ERapidTestState;

public class RapidTestResult {
    private String _message;
    private ERapidTestState _state;

    public RapidTestResult(String message, ERapidTestState state)
    {
        _message = message;
        _state = state;
    }
    public String getMessage() { return _message; }
    public ERapidTestState getState() { return _state; }
}
