/*
 * Converts between dips and pixels using the display density of the given context.
 */
package com.ixnotia.admediation.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Density-independent pixels and pixels.
 */
public class DGAdDips {

    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 before the cast rounds: 50 dips at density 2.75 gives 137.5 + 0.5, so 138
        // pixels.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast drops the fraction: 1080 pixels at density 2.75 is 392.7, so 392 dips.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
