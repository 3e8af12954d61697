/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt): only the members
 * the project calls. The engine's GL thread is played by the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class Cocos2dxHelper {
    private static final Handler sGLHandler = new Handler(Looper.getMainLooper());
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /** Queues the task on the engine's thread. */
    public static void runOnGLThread(Runnable runnable) {
        sGLHandler.post(runnable);
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
