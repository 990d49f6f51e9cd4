/*
 * Wraps a string whose getter returns an empty string in place of null.
 */
package com.dalmetor.downloader.beans;

public class SafeString {
    private String value;

    public SafeString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value == null ? "" : value;
    }
}
