/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * A full-screen ad of the stand-in: it loads for any unit id that is not empty, and shows a
 * dialog (the word AD on black, a CLOSE button); a tap on the ad is a click, CLOSE closes it.
 * Each impression pays REVENUE.
 */
abstract class MaxFullscreenAd {
    /** The revenue of one impression, $1 per thousand. */
    public static double REVENUE = 0.001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    protected final Activity activity;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    /** The dialog of the ad on show, or null. */
    public Dialog showing;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "no fill"));
                return;
            }
            loaded = new StandInMaxAd(adUnitId, format);
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null && showing == null;
    }

    public void showAd(String placement) {
        final MaxAd ad = loaded;
        if (!isReady()) {
            listener.onAdDisplayFailed(ad, new MaxError(-23, "not ready"));
            return;
        }
        loaded = null;
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(activity);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        text.setTextSize(48);
        layout.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        layout.setOnClickListener(v -> listener.onAdClicked(ad));
        Button close = new Button(activity);
        close.setText("CLOSE");
        layout.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        showing = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        showing.setContentView(layout);
        showing.setCancelable(false);
        close.setOnClickListener(v -> {
            showing.dismiss();
            showing = null;
            onClosed(ad);
            listener.onAdHidden(ad);
        });
        showing.show();
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    /** Called when the user closes the ad, before onAdHidden. */
    void onClosed(MaxAd ad) {
    }
}
