// Stand-in for Audience Network's AdError (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error code.
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * The error message.
     */
    public String getErrorMessage() {
        return message;
    }
}
