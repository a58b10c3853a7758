/*
 * Stand-in for Facebook Audience Network's interstitial ad listener under the shortened names
 * the app calls (l and its callbacks a, a with error, b, c, d, e), not the real library. The
 * stand-in i never calls any of them.
 */
package com.facebook.ads;

public interface l {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
