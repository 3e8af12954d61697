/*
 * A process-wide singleton passes typed lookups of remote settings to whatever Listener the app
 * registered. While no listener is set, it returns the caller's default. The listener is read at
 * each call, so setting or replacing it takes effect on the next lookup.
 */
package com.ixnotia.admediation;

/**
 * The mediation's remote settings, read through the listener the app sets; the caller's default
 * stands while there is none.
 */
public class DGAdRemoteConfig {

    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);

        int getIntForKey(String key, int defaultValue);

        double getDoubleForKey(String key, double defaultValue);

        String getStringForKey(String key, String defaultValue);
    }

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final DGAdRemoteConfig sInstance = new DGAdRemoteConfig();
    private Listener mListener;

    public static DGAdRemoteConfig getInstance() {
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return mListener == null ? defaultValue : mListener.getBoolForKey(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return mListener == null ? defaultValue : mListener.getDoubleForKey(key, defaultValue);
    }
}
