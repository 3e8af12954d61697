package com.ixnotia.admediation.common;

import com.ixnotia.admediation.DGAdSetting;

/**
 * A failed check is reported as an exception; in debug mode it also stops the caller.
 */
public class DGAdAssert {

    public static void checkState(boolean state) {
        checkState(state, "check failed");
    }

    public static void checkState(boolean state, String message) {
        if (state) return;
        DGAdSetting.recordException(message);
        if (DGAdSetting.isDebug()) throw new IllegalStateException(message);
    }
}
