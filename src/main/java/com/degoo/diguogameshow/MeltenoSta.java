package com.degoo.diguogameshow;

import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.zenbevio.melteno.UnitySta;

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
     * Tells the listener, on the main thread, the country of the device (FGHelper.getCountryCode).
     * No lookup service is asked, so the address is "".
     */
    public static void queryIP() {
        AppContext.run(() -> {
            String country = FGHelper.getCountryCode();
            if (sListener != null) sListener.onIP("", country, !TextUtils.isEmpty(country));
        });
    }
}
