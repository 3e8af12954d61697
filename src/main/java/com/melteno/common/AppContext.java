/*
 * A singleton that holds the app config, a main-looper Handler and the current game activity, and
 * turns Android activity lifecycle callbacks into app-level and game-level events for registered
 * listeners. onCreate must run first: it stores the config, chains an uncaught-exception handler
 * and registers the activity callbacks. Until then getContext returns null and no events fire.
 * Game events fire only for activities whose class name equals the configured one. App pause and
 * resume come from a count of started activities.
 */
package com.melteno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The application's shared state: its context and AppConfig, the main-thread handler, the game
 * activity and whether the game or the whole app is paused. Lifecycle changes of the game
 * activity and of the app reach every registered AppLifecycleCallbacks.
 */
public class AppContext {

    public interface AppLifecycleCallbacks {
        void onAppDidPause(Context context);

        void onAppDidResume(Context context);

        void onGameDidCreate(Activity activity);

        void onGameDidPause(Activity activity);

        void onGameDidResume(Activity activity);

        void onGameDidDestroy(Activity activity);
    }

    private static final AppContext sInstance = new AppContext();

    /**
     * Bound to the main looper, so runnables posted through run execute on the UI thread whichever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Event ignores null and duplicate listeners, so registering the same callbacks twice still
     * notifies them once.
     */
    private final Event<AppLifecycleCallbacks> mCallbacks = new Event<>();
    private AppConfig mAppConfig;
    private Activity mActivity;
    private boolean mGameDidPause = false;
    /**
     * This starts false, so the very first activity start after onCreate does not fire
     * onAppDidResume.
     */
    private boolean mAppDidPause = false;
    /**
     * The number of activities between onStart and onStop; the app is in the foreground while it
     * is above 0.
     */
    private int mStartedCount = 0;

    public static AppContext getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.mAppConfig == null ? null : sInstance.mAppConfig.context;
    }

    /**
     * Queues the task on the main thread.
     */
    public static void run(Runnable runnable) {
        sInstance.mHandler.post(runnable);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The game activity while it exists, else null.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public boolean isGameActivity(Activity activity) {
        // Compares full class names from getName, for example "com.example.GameActivity", so a
        // subclass of the game activity does not match.
        return activity != null && mAppConfig != null && activity.getClass().getName().equals(mAppConfig.gameActivityClass);
    }

    public boolean isGameDidPause() {
        return mGameDidPause;
    }

    /**
     * True while no activity of the app is started, i.e. the app is in the background.
     */
    public boolean isAppDidPause() {
        return mAppDidPause;
    }

    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks callbacks) {
        mCallbacks.addListener(callbacks);
    }

    public void onCreate(AppConfig config) {
        mAppConfig = config;
        // The earlier default handler is captured so that it still runs after ours, keeping
        // whatever crash handling was installed before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // exceptionHandler is read when the crash happens, so a handler set on the config
            // after onCreate is still used.
            if (config.exceptionHandler != null) config.exceptionHandler.onException(e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
        ((Application) config.context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!isGameActivity(activity)) return;
                mActivity = activity;
                mCallbacks.notifyListeners(callbacks -> callbacks.onGameDidCreate(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: resume fires only when the count goes from 0 to 1, and only
                // after a background. For example, counts 1→0 set mAppDidPause, and then 0→1 fires
                // onAppDidResume.
                if (mStartedCount++ == 0 && mAppDidPause) {
                    mAppDidPause = false;
                    mCallbacks.notifyListeners(callbacks -> callbacks.onAppDidResume(activity.getApplicationContext()));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!isGameActivity(activity)) return;
                mGameDidPause = false;
                mCallbacks.notifyListeners(callbacks -> callbacks.onGameDidResume(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!isGameActivity(activity)) return;
                mGameDidPause = true;
                mCallbacks.notifyListeners(callbacks -> callbacks.onGameDidPause(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: when the last started activity stops (1 to 0), the app counts as
                // backgrounded and onAppDidPause fires once.
                if (--mStartedCount == 0) {
                    mAppDidPause = true;
                    mCallbacks.notifyListeners(callbacks -> callbacks.onAppDidPause(activity.getApplicationContext()));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // An identity check against the stored game activity: if a newer game activity was
                // already created, destroying the older one neither clears mActivity nor fires
                // onGameDidDestroy.
                if (activity != mActivity) return;
                mActivity = null;
                mCallbacks.notifyListeners(callbacks -> callbacks.onGameDidDestroy(activity));
            }
        });
    }
}
