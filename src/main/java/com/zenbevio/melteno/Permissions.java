/*
 * Wraps Android runtime permission checks and requests for the game layer, with special handling
 * for notifications and storage around API 33. hasPermission and isNotificationSysOn answer
 * synchronously, while requestPermissions and requestNotificationPermission hand requests to
 * ActivityCompat under REQUEST_CODE. The host activity must forward its results to
 * onRequestPermissionsResult. That method matches the code, turns the outcome into JSON and passes
 * it to every PermissionCallback registered through addListener.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dralerix.melteno.template.SHNotification;
import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Permissions {
    /**
     * Only results carrying this code are handled by onRequestPermissionsResult, so any other
     * request code passing through the same activity is ignored here.
     */
    public static final int REQUEST_CODE = 201119;
    private static final Event<PermissionCallback> event = new Event<>();
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Reports notifications as enabled only if the app-level switch is on and, from API 26, the
     * channel with id "default_channel" is not set to IMPORTANCE_NONE. A channel that does not
     * exist yet does not count against it.
     */
    public static boolean isNotificationSysOn(Context context) {
        boolean isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (!isOpen) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel("default_channel");
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(String permission) {
        Context context = AppContext.getContext().getApplicationContext();
        // With API 33 and a target of 33 or higher, the storage permission is reported as held
        // without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permission.equals(WRITE_EXTERNAL_STORAGE) && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        // Before API 33 notifications are not a runtime permission, so the answer comes from the
        // notification settings instead of the permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permission.equals(POST_NOTIFICATIONS)) {
            return isNotificationSysOn(context);
        } else {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void requestPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) return;
        Activity activity = AppContext.getInstance().getActivity();
        // Copied into an ArrayList because the list from Arrays.asList cannot shrink, and entries
        // are removed below.
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 with an app that targets below 33, the notification entry is replaced by
            // creating the default channel. A storage entry alone also creates the channel, but it
            // stays in the list.
            if ((permissionList.contains(POST_NOTIFICATIONS) || permissionList.contains(WRITE_EXTERNAL_STORAGE)) && activity.getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                SHNotification.createNotificationDefaultChannel(activity);
                permissionList.remove(POST_NOTIFICATIONS);
            }
        } else {
            // Earlier releases have no notification permission to request, so only the channel is
            // created.
            if (permissionList.contains(POST_NOTIFICATIONS)) {
                SHNotification.createNotificationDefaultChannel(activity);
                permissionList.remove(POST_NOTIFICATIONS);
            }
        }

        // Nothing is requested when every entry was removed, e.g. a lone POST_NOTIFICATIONS on an
        // older device.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE);
        }
    }

    /**
     * Asks at most once: the UserPrefs key is written before the dialog is shown, so later calls
     * skip it whatever the user chose. When the context is not an Activity nothing is written, and
     * a later call can still ask.
     */
    public static void requestNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!UserPrefs.contains(POST_NOTIFICATIONS)) {
                if (ActivityCompat.checkSelfPermission(context, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        UserPrefs.setBoolForKey(POST_NOTIFICATIONS, true);
                        ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, REQUEST_CODE);
                    }
                }
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            JSONObject result = new JSONObject();
            // Each entry maps a permission name to its grant code, 0 for granted and -1 for
            // denied, e.g. {"android.permission.POST_NOTIFICATIONS":0}. The loop relies on both
            // arrays having the same length.
            for (int i = 0; i < permissions.length; i++) {
                try {
                    result.put(permissions[i], grantResults[i]);
                } catch (JSONException ignored) {
                }
            }
            event.notifyListeners((listener) -> listener.onRequestResultCallback(result.toString()));
        }
    }

    /**
     * Accepts a comma-separated list without trimming, so "a, b" yields " b" with a leading space.
     */
    public static void requestPermissions(String permissions) {
        AppContext.run(() -> requestPermissions(permissions.split(",")));
    }

    /**
     * Opens the system app-details screen for this package, where the user can change the app's
     * permissions.
     */
    public static void goSettings() {
        AppContext.run(() -> {
            Activity activity = AppContext.getInstance().getActivity();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        });
    }

    public static void addListener(PermissionCallback listener) {
        event.addListener(listener);
    }

    public static void removeListener(PermissionCallback listener) {
        event.removeListener(listener);
    }
}
