// Stand-in for AdMob's AdRequest and its Builder (an ad service: a plain stand-in that reaches no
// network): holds the test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c {

    final List<String> testDevices;

    private c(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a {
        private final List<String> testDevices = new ArrayList<>();

        /**
         * Adds a test device (addTestDevice).
         */
        public a b(String device) {
            testDevices.add(device);
            return this;
        }

        /**
         * Builds the request (build).
         */
        public c a() {
            return new c(new ArrayList<>(testDevices));
        }
    }
}
