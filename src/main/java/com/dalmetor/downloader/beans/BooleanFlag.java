/*
 * Holds a single read-only flag; the no-argument constructor leaves it false.
 */
package com.dalmetor.downloader.beans;

public class BooleanFlag {
    private boolean enabled;

    public BooleanFlag() {
    }

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
