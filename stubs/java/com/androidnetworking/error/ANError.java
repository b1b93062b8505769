/*
 * Stand-in for Fast Android Networking's error type (see AndroidNetworking): a failed connection,
 * a status that is not 2xx, or a reply that cannot be read as asked.
 */
package com.androidnetworking.error;

/**
 * The library's ANError also offers the error body and detail, which are not here.
 */
public class ANError extends Exception {

    private final int errorCode;

    public ANError(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /** A reply that the caller could not read. */
    public ANError(Throwable cause) {
        this(cause.toString(), 0, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ANError(" + errorCode + "): " + getMessage();
    }
}
