package com.ixnotia.admediation;

import android.graphics.Point;

/** The size of the banner (in dips) where the app sets one, as for an adaptive banner. */
public class DGAdBannerView {
    private static Point sBannerSize;

    public static void setBannerSize(Point size) {
        sBannerSize = size;
    }

    /** The size set, or null for the layout's own. */
    public static Point getBannerSize() {
        return sBannerSize;
    }
}
