// Stand-in for Audience Network's Ad (an ad service: a plain stand-in that reaches no network):
// what the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
