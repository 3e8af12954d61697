package com.degoo.diguogameshow;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melteno.common.AppContext;

import java.util.Locale;

/** The device's country and Google advertising id, for the game show and its delegate. */
public class FGHelper {
    private static FGHelperDelegate sDelegate;

    public static void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    /** The country of the device's network or SIM, else of its locale, in upper case; "" unknown. */
    public static String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? "" : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.ROOT);
    }

    /**
     * Reads the advertising id off the main thread and hands it to read on the main thread; null
     * when Play services cannot tell it or the user has limited ad tracking.
     */
    public static void getGoogleAdId(Context context, FGOnDeviceIdsRead read) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            String adId = null;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                if (!info.isLimitAdTrackingEnabled()) adId = info.getId();
            } catch (Exception e) {
                Log.w("FGHelper", "no advertising id: " + e);
            }
            String id = adId;
            AppContext.run(() -> read.onGoogleAdIdRead(id));
        }).start();
    }
}
