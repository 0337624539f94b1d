package com.belrevo.android.libsupremaac.rest.response;

/**
 * Reply of the calls that carry no record: an empty errorCode means success, otherwise message
 * tells why the server refused.
 */
public class ResponseDefault {
    public final String message;
    public final String errorCode;

    public ResponseDefault(String message, String errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
