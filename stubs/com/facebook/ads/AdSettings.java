/*
 * Stand-in for Facebook Audience Network's AdSettings, not the real library: registering a test
 * device does nothing, since the stand-in ads never load.
 */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceId) {
    }
}
