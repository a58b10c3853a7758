/*
 * Stand-in for Facebook Audience Network's ad error under the shortened name the app calls (c),
 * not the real library: the error passed to l.a(a_2, c), which the stand-ins never call.
 */
package com.facebook.ads;

public class c {
}
