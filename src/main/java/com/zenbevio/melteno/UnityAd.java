/*
 * Exposes ad, consent and device-size calls to the game, translating ad names or numeric type
 * codes into DGAdType through ADSupport.parseAdType before calling DGAdMediationManager. Readiness
 * and count queries run on the caller's thread and return at once, whereas showing, hiding,
 * disabling and consent changes are handed to AppContext.run. Most query methods treat
 * DGAdType.Unknown as no ad, answering false or 0 instead of calling the mediation manager. initAd
 * does no ad work itself; it only notifies the Listener instances added through addListener.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.privacy.PrivacyManager;
import com.tinypiece.android.common.support.ADSupport;

public class UnityAd {

    public interface Listener {
        void onInitAd();
    }

    /**
     * Shared by all callers of addListener and removeListener; initAd notifies every entry in it.
     */
    private static final Event<Listener> sEvent = new Event<Listener>();

    public static void addListener(Listener listener) {
        UnityAd.sEvent.addListener(listener);
    }

    public static void removeListener(Listener listener) {
        UnityAd.sEvent.removeListener(listener);
    }

    public static void initAd() {
        AppContext.run(() -> sEvent.notifyListeners((listener) -> listener.onInitAd()));
    }

    /**
     * Only disabling has an effect: with enable set to true the block does nothing, and an
     * unrecognised name is ignored as well.
     */
    public static void enableAdPlacement(String name, boolean enable) {
        AppContext.run(() -> {
            if (!enable) {
                DGAdType t = ADSupport.getInstance().parseAdType(name);
                if (t != DGAdType.Unknown) {
                    DGAdMediationManager.INSTANCE.disableAd(t);
                }
            }
        });
    }

    public static boolean hasAd(String name) {
        DGAdType t = ADSupport.getInstance().parseAdType(name);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t);
        }
        return false;
    }

    /**
     * The int grade is widened to long for the mediation manager, and platforms are left
     * unrestricted.
     */
    public static boolean hasAdWithGrades(String name, int grades) {
        DGAdType t = ADSupport.getInstance().parseAdType(name);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t, (long) grades);
        }
        return false;
    }

    /**
     * Passes null as the grade so only the platform mask narrows the readiness check.
     */
    public static boolean hasAdWithPlatforms(String name, int platforms) {
        DGAdType t = ADSupport.getInstance().parseAdType(name);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t, null, (long) platforms);
        }
        return false;
    }

    public static int countAd(int adType) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(t);
        }
        return 0;
    }

    /**
     * Counts ads of the type at the given grade, with the platform argument left null.
     */
    public static int countAd(int adType, int grades) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(t, (long) grades, null);
        }
        return 0;
    }

    /**
     * Argument order changes here: ADSupport receives the scene first and the name second.
     */
    public static void showAd(String name, String scene, int platforms) {
        AppContext.run(() -> ADSupport.getInstance().showAdWithPlatforms(scene, name, platforms));
    }

    public static void hideBbanner(String name, boolean immediate) {
    }

    public static void hideNativeAd(boolean immediate) {
    }

    public static float getBannerHeight() {
        return ADSupport.getInstance().getAdHeight();
    }

    /**
     * ADSupport takes the scene first and the position flag second, so the two parameters swap
     * places on the way through.
     */
    public static void showBanner(boolean top, String scene) {
        AppContext.run(() -> ADSupport.getInstance().showBanner(scene, top));
    }

    public static void hideBanner() {
        AppContext.run(() -> ADSupport.getInstance().hideBanner());
    }

    public static void resumeBbanner(String version, String name) {
    }

    public static void resumeNativeAd(String manageURL) {
    }

    public static void showInterstitialAd(String from, String scene) {
        AppContext.run(() -> ADSupport.getInstance().showInterstitialAd(scene, from));
    }

    public static void showBbanner(String name, String scene, float f, float f2, float bannerHeight, float adHeight, boolean top) {
    }

    public static void showNativeAd(String name, String scene, float f, float f2, float adHeight, float bannerHeight, boolean top) {
    }

    /**
     * Readiness is checked inside the queued block, so a call with no rewarded video loaded
     * returns silently and the caller gets no signal.
     */
    public static void showRewardedVideo(String name) {
        AppContext.run(() -> {
            boolean rewardReady = ADSupport.getInstance().isRewardVideoReady();
            if (!rewardReady)
                return;
            ADSupport.getInstance().showRewardVideo(name);
        });
    }

    public static boolean needConsent() {
        return PrivacyManager.getInstance().needConsent();
    }

    public static void grantConsent() {
        AppContext.run(() -> PrivacyManager.getInstance().grantConsent());
    }

    public static void revokeConsent() {
        AppContext.run(() -> PrivacyManager.getInstance().revokeConsent());
    }

    public static void showConsent() {
        AppContext.run(() -> {
            Activity activity = AppContext.getInstance().getActivity();
            PrivacyManager.getInstance().showConsent(activity);
        });
    }

    /**
     * A context whose screen layout is LARGE or XLARGE counts as a tablet straight away. Otherwise
     * the physical size of the activity's display decides, and with neither context nor activity
     * the result is false.
     */
    public static boolean deviceIsTablet() {
        if (AppContext.getContext() != null
                && (AppContext.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        Activity activity = AppContext.getInstance().getActivity();
        if (activity != null) {
            return physicalDimensions(activity);
        }
        return false;
    }

    /**
     * Estimates the screen diagonal in inches from pixel counts and density, then compares it with
     * 7.
     */
    private static boolean physicalDimensions(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        // Each side in inches, fractions kept. For example, 1080 by 2400 pixels at 420 dpi gives
        // about 2.57 and 5.71, a diagonal of about 6.27, so the device is a phone. 1600 by 2560 at
        // 320 dpi gives 5 and 8, about 9.43, a tablet.
        float widthDp = (float) widthPixels / densityDpi;
        float heightDp = (float) heightPixels / densityDpi;

        // Compute physical diagonal dimension
        float physicalDiagonal = (float) Math.sqrt((widthDp * widthDp) + (heightDp * heightDp));

        // Call the device a tablet if its physical diagonal is 7 inches or more,
        // otherwise say it's a phone.
        if (physicalDiagonal >= 7.0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Numeric counterpart of enableAdPlacement(name, false); an Unknown type is ignored.
     */
    public static void disableAd(int adType) {
        AppContext.run(() -> {
            DGAdType t = ADSupport.getInstance().parseAdType(adType);
            if (t != DGAdType.Unknown) {
                DGAdMediationManager.INSTANCE.disableAd(t);
            }
        });
    }

    public static void setBannerPosition(boolean ams) {
        AppContext.run(() -> {
            DGAdMediationManager.INSTANCE.setBannerPosition(ams);
        });
    }

    /**
     * Banner types are routed to ADSupport.showBanner with false as the position flag, as
     * showBanner(false, from) would do. Every other type goes to the mediation manager with a null
     * grade.
     */
    public static void showAd(String from, int adType) {
        AppContext.run(() -> {
            DGAdType t = ADSupport.getInstance().parseAdType(adType);
            if (t.isBanner()) {
                ADSupport.getInstance().showBanner(from, false);
            } else
                DGAdMediationManager.INSTANCE.showAd(from, t, null);
        });
    }

    /**
     * Unlike the two-argument form, banners are not sent to ADSupport here: the parsed type goes
     * straight to the mediation manager together with the grade.
     */
    public static void showAd(String from, int adType, long grade) {
        AppContext.run(() -> {
            DGAdType t = ADSupport.getInstance().parseAdType(adType);
            DGAdMediationManager.INSTANCE.showAd(from, t, grade);
        });
    }

    /**
     * Gives the same result as countAd(int). The grade overloads below take a long directly
     * instead of widening an int.
     */
    public static int queryAd(int adType) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(t);
        }
        return 0;
    }

    public static int queryAd(int adType, long grade) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(t, grade, null);
        }
        return 0;
    }

    /**
     * Both grade and platform mask narrow the count, and Unknown types count as 0.
     */
    public static int queryAd(int adType, long grade, long platforms) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.countAd(t, grade, platforms);
        }
        return 0;
    }

    public static boolean isAdReady(int adType) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t);
        }
        return false;
    }

    public static boolean isAdReady(int adType, long grade) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t, grade);
        }
        return false;
    }

    /**
     * Readiness is filtered by both grade and platform mask, mirroring the three-argument queryAd.
     */
    public static boolean isAdReady(int adType, long grade, long platforms) {
        DGAdType t = ADSupport.getInstance().parseAdType(adType);
        if (t != DGAdType.Unknown) {
            return DGAdMediationManager.INSTANCE.isAdReady(t, grade, platforms);
        }
        return false;
    }

}
