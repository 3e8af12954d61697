package com.dralerix.melteno.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrezo.UnityMessenger;
import com.zenbevio.melteno.Permissions;

/**
 * Local notifications: the default channel, the push content a launch carries, and the switch the
 * game activity turns on in the background and off in the foreground.
 */
public class SHNotification {
    public static final String DEFAULT_CHANNEL_ID = "default_channel";
    public static final String EXTRA_PUSH_DATA = "push_data";
    private static boolean sNotificationOn = false;

    public static void createNotificationDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "default", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * The push content the intent was started with, or null.
     */
    public static String getContent(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_PUSH_DATA);
    }

    public static boolean isNotificationSysOn(Context context) {
        return Permissions.isNotificationSysOn(context);
    }

    /** The game asks whether the user lets the app notify; the answer goes to the game. */
    public static void queryNotificationSetting() {
        UnityMessenger.onQueryNotificatonSetting(isNotificationSysOn(Utils.getContext()));
    }

    public static void switchNotification(boolean on) {
        sNotificationOn = on;
    }
}
