package com.degoo.diguogameshow;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.zenbevio.melteno.UnitySta;

import java.util.Locale;

/**
 * The game show's statistics side: whether ThinkingData is on, and the country of the device,
 * which the listener hears of.
 */
public class MeltenoSta {
    private static MeltenoStaListener sListener;

    public static void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }

    public static boolean isTAOn() {
        return AppConfig.isTAOn(AppContext.getContext(), UnitySta.getCountryCode());
    }

    /**
     * Tells the listener, on the main thread, the country of the device's network or SIM, else
     * of its locale. No lookup service is asked, so the address is "".
     */
    public static void queryIP() {
        AppContext.run(() -> {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country = tm == null ? "" : tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(country) && tm != null) country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
            if (sListener != null) sListener.onIP("", country.toUpperCase(Locale.ROOT), !TextUtils.isEmpty(country));
        });
    }
}
