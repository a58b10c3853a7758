/*
 * Stand-in for Facebook Audience Network's interstitial ad under the shortened names the app
 * calls, not the real library: i(context, placementId), a(l) set listener, a() load, b() is
 * loaded, c() show. It never loads an ad: b() is always false and the listener is never called.
 */
package com.facebook.ads;

import android.content.Context;

public class i {

    public i(Context context, String placementId) {
    }

    public void a(l listener) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
