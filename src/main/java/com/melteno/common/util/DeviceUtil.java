/*
 * An emulator check on android.os.Build strings: any single matching fingerprint, model,
 * manufacturer, hardware or product pattern makes it true.
 */
package com.melteno.common.util;

import android.os.Build;

public class DeviceUtil {

    /**
     * Whether the build properties are those of an emulator.
     */
    public static boolean isEmulator() {
        // goldfish and ranchu are the Android emulator's hardware names.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
