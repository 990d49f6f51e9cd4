// Stand-in for Audience Network's AdError (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

public class b {

    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error code (getErrorCode).
     */
    public int a() {
        return code;
    }

    /**
     * The error message (getErrorMessage).
     */
    public String b() {
        return message;
    }
}
