/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A native ad of the stand-in as it is rendered: the words NATIVE AD on blue. */
public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1e, 0x4f, 0x8c));
        TextView text = new TextView(context);
        text.setText("NATIVE AD");
        text.setTextColor(Color.WHITE);
        addView(text, new LayoutParams(-2, -2, Gravity.CENTER));
    }
}
