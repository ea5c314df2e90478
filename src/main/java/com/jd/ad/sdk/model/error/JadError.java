/*
 * Holds an error code and message; its constructor is package-private, so other packages create
 * one through JadErrorBuilder.
 */
package com.jd.ad.sdk.model.error;

public class JadError {
    private final int code;
    private final String message;

    JadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
