/*
 * Stand-in for Google Play services' AdListener, not the real library: the callbacks the app
 * overrides, empty. The stand-in InterstitialAd never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
