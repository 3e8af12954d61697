/*
 * Plugs Firebase Remote Config into RemoteConfig as its fetch implementation and reports each
 * fetch's outcome to the given listener.
 */
package com.ixnotia.android;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenbevio.melteno.RemoteConfig;

/** The remote config from Firebase Remote Config. */
public class DGFirebaseRemoteConfig implements RemoteConfig.Impl {
    @Override
    public void fetch(Context context, RemoteConfig.OnCompleteListener listener) {
        FirebaseRemoteConfig.getInstance(context).fetchAndActivate().addOnCompleteListener(task -> {
            boolean success = task.isSuccessful();
            // fetchAndActivate's result is true when this call activated new values. The second
            // flag is therefore true only for a successful fetch that activated nothing new.
            listener.onComplete(success, success && !task.getResult());
        });
    }
}
