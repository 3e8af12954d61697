/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * A banner (or MREC) of the stand-in: it loads for any unit id that is not empty and shows the word AD on
 * grey; a tap is a click. Each loaded ad pays MaxFullscreenAd.REVENUE once it is visible.
 */
public class MaxAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean paid;
    public boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setBackgroundColor(Color.DKGRAY);
        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        addView(text, new LayoutParams(-2, -2, Gravity.CENTER));
        setOnClickListener(v -> {
            if (loaded != null) listener.onAdClicked(loaded);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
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
            paid = false;
            listener.onAdLoaded(loaded);
            pay();
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        pay();
    }

    private void pay() {
        if (loaded == null || paid || getVisibility() != VISIBLE) return;
        paid = true;
        if (revenueListener != null) revenueListener.onAdRevenuePaid(loaded);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
