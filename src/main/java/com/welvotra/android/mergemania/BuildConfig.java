package com.welvotra.android.mergemania;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.welvotra.android.mergemania";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 65;
    public static final String VERSION_NAME = "1.0.61";
    public static final boolean DEBUG_MODE = true;
}
