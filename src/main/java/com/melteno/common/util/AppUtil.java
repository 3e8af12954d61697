/*
 * Finds the current process's name: on API 28 and later from Application.getProcessName,
 * otherwise, or when that is empty, by matching this pid among ActivityManager's running
 * processes.
 */
package com.melteno.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class AppUtil {

    /**
     * The name of the process this code runs in, or null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) return name;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Matching on Process.myPid() picks this process's entry; if nothing matches, the
                // method falls through to null.
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        return null;
    }
}
