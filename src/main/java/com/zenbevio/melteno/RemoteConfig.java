package com.zenbevio.melteno;

import android.content.Context;

/** The app's remote config, fetched through the implementation the app sets. */
public class RemoteConfig {

    public interface OnCompleteListener {
        /** fromCache: the values already in use stand, nothing newer came. */
        void onComplete(boolean success, boolean fromCache);
    }

    public interface Impl {
        void fetch(Context context, OnCompleteListener listener);
    }

    private static Impl sImpl;

    public static void setImpl(Impl impl) {
        sImpl = impl;
    }

    /** Fetches and activates the remote config; without an implementation it fails. */
    public static void fetch(Context context, OnCompleteListener listener) {
        if (sImpl == null) listener.onComplete(false, false);
        else sImpl.fetch(context, listener);
    }
}
