/*
 * Exception that carries a numeric code next to its message, so callers can tell a server refusal
 * from a transport failure through getCode.
 */
package com.selnelor.cameralib.utils.okhttp.exception;

/**
 * A failed request: either the server answered with a code other than success (code and msg of
 * its envelope), or the request itself failed (code UNKNOWN, cause kept; the text names the
 * cause, e.g. java.net.UnknownHostException).
 */
public class ApiException extends Exception {
    /**
     * Code of a request that failed before the server answered; server codes are kept exactly as
     * sent.
     */
    public static final int UNKNOWN = -1;

    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        // String.valueOf turns a null cause into "null", so the message is never null.
        super(String.valueOf(cause), cause);
        this.code = UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", msg=" + getMessage() + "}";
    }
}
