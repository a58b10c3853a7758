/*
 * Stand-in for Google Play services' InterstitialAd, not the real library: it never loads or
 * shows an ad. isLoaded() is always false and the listener is never called. Only the members the
 * app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
