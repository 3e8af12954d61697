package com.ixnotia.admediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Starts the ad networks, and shows the mediation's events as toasts in debug.
 */
public class DGAdMediationManager {
    /** Manifest meta-data: Amazon's app id (empty: Amazon is not started). */
    public static final String AMAZON_APP_ID = "com.melteno.amazon.appid";
    private static final String NO_AD = "no_ad";
    private static final String CMP_CONSENT = "cmp_consent";
    private static final String CMP_TIMES = "cmp_times";
    private static final DGAdMediationManager sInstance = new DGAdMediationManager();
    private boolean mToastDebug = false;
    private DGAdConsentDialog.Listener mConsentListener;

    public static DGAdMediationManager getInstance() {
        return sInstance;
    }

    public void enableToastDebug(boolean enable) {
        mToastDebug = enable;
    }

    /**
     * Starts Amazon, Google and PubMatic, then MAX; launched runs once MAX is up.
     */
    public void start(Activity activity, Runnable launched) {
        Supports.init(activity, DGAdUtils.getMetaData(activity, AMAZON_APP_ID));
        Supports.setListener(countryCode -> {
            DGAdLog.d("MAX initialized, country " + countryCode);
            launched.run();
        });
        Supports.initMAX(activity, false);
    }

    public void setCMPConsentDialogListener(DGAdConsentDialog.Listener listener) {
        mConsentListener = listener;
    }

    /**
     * Asks a user under the GDPR for consent to personalised ads while cmpOn, until one agrees: on
     * each launch, at most continuesTimes times (0: no limit). MAX and the listener hear the answer.
     */
    public void initCMP(Activity activity, boolean cmpOn, int continuesTimes) {
        SharedPreferences prefs = DGAdUtils.getSharedPreferences();
        int times = prefs.getInt(CMP_TIMES, 0);
        if (!cmpOn || !DGAdUtils.fallUnderGDPR() || prefs.getBoolean(CMP_CONSENT, false)
                || (continuesTimes > 0 && times >= continuesTimes)) return;
        prefs.edit().putInt(CMP_TIMES, times + 1).apply();
        DGAdConsentDialog.show(activity, new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                if (mConsentListener != null) mConsentListener.onClickUrl(urlType);
            }

            @Override
            public void onDismissWithConsent(boolean consent) {
                prefs.edit().putBoolean(CMP_CONSENT, consent).apply();
                AppLovinPrivacySettings.setHasUserConsent(consent, activity);
                if (mConsentListener != null) mConsentListener.onDismissWithConsent(consent);
            }
        });
    }

    /**
     * After a no-ads purchase: banners, bbanners and interstitials are no longer shown (rewarded
     * ads, which the user asks for, still are). Kept in the mediation's prefs.
     */
    public void setNoAdDefault() {
        DGAdUtils.getSharedPreferences().edit().putBoolean(NO_AD, true).apply();
    }

    public boolean isNoAd() {
        return DGAdUtils.getSharedPreferences().getBoolean(NO_AD, false);
    }

    /** Logs an event, and toasts it when toast debug is on. */
    public void debug(Activity activity, String message) {
        DGAdLog.d(message);
        if (mToastDebug) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
