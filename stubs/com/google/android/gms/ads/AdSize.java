/*
 * Stand-in for Google Mobile Ads (an ad network SDK, not rebuilt): only the members the project calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's height in dips. */
public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** An anchored banner as wide as width: 50 dips high for each 320 of width, from 50 to 90. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(Math.max(50, Math.min(90, Math.round(width * 50f / 320))));
    }

    public int getHeight() {
        return height;
    }
}
