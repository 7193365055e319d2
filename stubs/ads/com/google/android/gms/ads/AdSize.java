/*
 * Three distinct sizes that carry no width or height.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: only the constants the app uses. No ad is ever served.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
