/*
 * Stand-in for Google Play services' AdRequest, not the real library: an empty request that
 * InterstitialAd (also a stand-in) ignores. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
