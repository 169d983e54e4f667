// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.exception;

/** Raised for replies treated as failures (HTTP 404 and 5xx). */
public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + (message == null ? "" : " " + message));
        this.code = code;
    }

    public int code() {
        return code;
    }
}
