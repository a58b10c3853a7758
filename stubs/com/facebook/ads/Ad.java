/*
 * Stand-in for Facebook Audience Network's ad type under the shortened name the app calls
 * (a_2), not the real library: the ad passed to the l callbacks, which the stand-ins never make.
 */
package com.facebook.ads;

public interface a_2 {
}
