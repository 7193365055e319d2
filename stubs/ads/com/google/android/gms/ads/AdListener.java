/*
 * Listener whose callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener. No ad is ever served, so no method here is ever
 * called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
