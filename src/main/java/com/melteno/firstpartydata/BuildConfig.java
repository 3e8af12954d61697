package com.melteno.firstpartydata;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melteno.firstpartydata";
  public static final String BUILD_TYPE = "release";
  public static final String GLOBAL_VERSION_NAME = "0.0.31";
}
