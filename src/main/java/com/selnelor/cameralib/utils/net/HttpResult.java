/*
 * Holds one request's outcome: an HTTP status or negative local code, plus the response text.
 */
package com.selnelor.cameralib.utils.net;

public class HttpResult {
    public static final int HTTP_OK = 200;
    public static final int HTTP_TIMEOUT = 408;
    public static final int HTTP_EXCEPTION = -1;
    public static final int HTTP_EXCEPTION_BUSY = -2;

    public int statusCode;
    public String content;
}
