/*
 * Stand-in for Firebase Remote Config (a Google service, not rebuilt): the members the project
 * calls. No server holds a config here: a fetch succeeds while the device has a network, and the
 * config it activates is new only the first time.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {
    private static boolean activated = false;
    private final Context context;

    private FirebaseRemoteConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseRemoteConfig getInstance(Context context) {
        return new FirebaseRemoteConfig(context);
    }

    /** Whether a newly fetched config was activated. */
    public Task<Boolean> fetchAndActivate() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return Tasks.forException(new IOException("no network"));
        boolean fresh = !activated;
        activated = true;
        return Tasks.forResult(fresh);
    }
}
