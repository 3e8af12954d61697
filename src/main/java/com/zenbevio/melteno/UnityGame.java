/*
 * Relays game progress and account changes to native listeners and keeps two values in UserPrefs:
 * the latest user level under "victory_count" and the account id under "account_id". Level start,
 * exit and end calls first sync the stored count, which raises onGameLevelDidChange on the
 * Listener set only when the value changes. They then raise the matching ListenerEx callback. All
 * listener notifications go through AppContext.run, and the deprecated pause flag changes only
 * after setContext has registered its lifecycle callbacks.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;

/**
 * 游戏接口回调活动
 */
public class UnityGame {

    public interface Listener {
        void onUserLevelDidChange(int level);

        void onGameLevelDidChange(int level);

        void onGameEvent(String key, String data);

        void onGameAccountDidChange(String id);
    }

    public interface ListenerEx {

        void onLevelStart(int level);

        void onLevelComplete(int level);

        void onLevelFail(int level);

        void onLevelExit(int level);
    }

    /**
     * Two separate listener sets: Listener receives account, level-change and free-form game
     * events, while ListenerEx receives only the per-level lifecycle.
     */
    private static final Event<Listener> sEvent = new Event<>();
    private static final Event<ListenerEx> sEventEx = new Event<>();

    public static void addListener(Listener listener) {
        UnityGame.sEvent.addListener(listener);
    }

    public static void addListener(ListenerEx listener) {
        UnityGame.sEventEx.addListener(listener);
    }

    public static void removeListener(Listener listener) {
        UnityGame.sEvent.removeListener(listener);
    }

    public static void removeListener(ListenerEx listener) {
        UnityGame.sEventEx.removeListener(listener);
    }

    /**
     * Listeners get null as the data argument for this form.
     */
    public static void onGameEvent(String event) {
        AppContext.run(() -> sEvent.notifyListeners((listener -> listener.onGameEvent(event, null))));
    }

    public static void onGameEvent(String event, String data) {
        AppContext.run(() -> sEvent.notifyListeners((listener -> listener.onGameEvent(event, data))));
    }

    public static void onUserLevel(int level) {
        AppContext.run(() -> sEvent.notifyListeners((listener) -> listener.onUserLevelDidChange(level)));
    }

    // 游戏的通关关卡
    public static int getVictoryCount() {
        return UserPrefs.getIntegerForKey("victory_count", 0);
    }

    /**
     * The stored count is updated before the level event is queued, so onGameLevelDidChange is
     * requested ahead of onLevelStart.
     */
    public static void onPlayLevel(int level, int userLevel, String id) {
        _updateVictoryCount(userLevel);
        AppContext.run(() -> sEventEx.notifyListeners(listener -> listener.onLevelStart(level)));
    }

    public static void onExitLevel(int level, int userLevel, String id) {
        _updateVictoryCount(userLevel);
        AppContext.run(() -> sEventEx.notifyListeners(listener -> listener.onLevelExit(level)));
    }

    /**
     * One call raises either onLevelComplete or onLevelFail, never both, depending on complete.
     */
    public static void onLevelEnd(int level, boolean complete, int userLevel, String id) {
        _updateVictoryCount(userLevel);
        AppContext.run(() -> sEventEx.notifyListeners(listener -> {
            if (complete)
                listener.onLevelComplete(level);
            else
                listener.onLevelFail(level);
        }));
    }

    /**
     * Stores the caller's user level as the count rather than incrementing it. With 5 stored, a
     * call with 5 changes nothing and notifies no one, while a call with 7 stores 7 and notifies
     * with 7.
     */
    private static void _updateVictoryCount(int userLevel) {
        int count = getVictoryCount();
        if (count != userLevel) {
            UserPrefs.setIntegerForKey("victory_count", userLevel);
            AppContext.run(() -> sEvent.notifyListeners((listener) -> listener.onGameLevelDidChange(userLevel)));
        }
    }

    public static void setAccountId(String accountId) {
        String id = UserPrefs.getStringForKey("account_id", "");
        // An empty stored id never matches, so the first call always stores and notifies; after
        // that, only a different id does.
        if (!TextUtils.isEmpty(id) && id.equals(accountId)) return;
        UserPrefs.setStringForKey("account_id", accountId);
        AppContext.run(() -> sEvent.notifyListeners((listener) -> listener.onGameAccountDidChange(accountId)));
    }

    public static String getAccountId() {
        return UserPrefs.getStringForKey("account_id", "");
    }

    @Deprecated
    public static boolean isAppDidStop() {
        return AppContext.getInstance().isAppDidPause();
    }

    @Deprecated
    public static boolean isAppPausedByUser() {
        return sIsAppPausedByUser;
    }

    @Deprecated
    public static boolean isGameActivity(Activity activtiy) {
        return AppContext.getInstance().isGameActivity(activtiy);
    }

    /**
     * Becomes true after an app-level pause and is reset by a game-activity pause. It keeps its
     * default false until setContext has run.
     */
    private static boolean sIsAppPausedByUser = false;

    /**
     * Must be called for isAppPausedByUser to report anything but false, since only the two pause
     * callbacks registered here touch the flag.
     */
    @Deprecated
    public static void setContext() {
        AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.AppLifecycleCallbacks() {
            @Override
            public void onAppDidPause(Context context) {
                sIsAppPausedByUser = true;
            }

            @Override
            public void onAppDidResume(Context context) {
            }

            @Override
            public void onGameDidCreate(Activity activity) {
            }

            @Override
            public void onGameDidPause(Activity activity) {
                sIsAppPausedByUser = false;
            }

            @Override
            public void onGameDidResume(Activity activity) {
            }

            @Override
            public void onGameDidDestroy(Activity activity) {
            }
        });
    }

}
