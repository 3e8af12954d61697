package com.dralerix.melteno.template;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class SHUtil {
    /** Lets the activity's content reach into the display cutout (short edges), or keeps it out. */
    public static void enableDisplayCutout(Activity activity, boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = enable ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(params);
    }
}
