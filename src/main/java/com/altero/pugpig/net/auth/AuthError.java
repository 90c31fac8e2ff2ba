package com.altero.pugpig.net.auth;

/**
 * A failed sign-in or credentials request. Codes: -1 unknown, -2 network failure, -3 purchase
 * cancelled, -4 subscription expired, -7 sign-in, -9 no internet connection.
 */
public class AuthError {

    private final int code;
    private final String message;
    private final Exception underlyingError;
    private final boolean supressDisplay;

    public AuthError(int code) {
        this(code, null, null, false);
    }

    public AuthError(int code, String message, Exception underlyingError, boolean supressDisplay) {
        this.code = code;
        this.message = message;
        this.underlyingError = underlyingError;
        this.supressDisplay = supressDisplay;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Exception underlyingError() {
        return underlyingError;
    }

    /**
     * True when the user need not be shown the error.
     */
    public boolean supressDisplay() {
        return supressDisplay;
    }
}
