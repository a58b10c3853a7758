/*
 * Stand-in for Facebook Audience Network's Ad, not the real library: the ad passed to the
 * InterstitialAdListener callbacks, which the stand-ins never make.
 */
package com.facebook.ads;

public interface Ad {
}
