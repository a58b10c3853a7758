/*
 * Stand-in for Facebook Audience Network's InterstitialAd, not the real library, with the
 * members MainActivity calls. It never loads an ad: isAdLoaded() is always false and the
 * listener is never called.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
