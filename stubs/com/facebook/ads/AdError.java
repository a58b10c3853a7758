/*
 * Stand-in for Facebook Audience Network's AdError, not the real library: the error passed to
 * InterstitialAdListener.onError, which the stand-ins never call.
 */
package com.facebook.ads;

/**
 * No getErrorCode or getErrorMessage here, unlike the SDK's AdError.
 */
public class AdError {
}
