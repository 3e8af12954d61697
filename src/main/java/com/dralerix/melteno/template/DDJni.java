package com.dralerix.melteno.template;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * The app's build facts and test switches. A test switch is on when a file of its name lies in
 * the folder "ddjni_test" at the root of the external storage; the empty key asks whether that
 * folder exists at all. It needs no context, as the application reads its switches first.
 */
public class DDJni {
    public static final String TEST_DIR = "ddjni_test";

    public static boolean isTestOn(String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), TEST_DIR), key).exists();
    }

    public static int getAppVersionCode() {
        try {
            Context context = Utils.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
