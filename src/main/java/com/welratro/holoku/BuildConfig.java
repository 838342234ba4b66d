package com.welratro.holoku;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welratro.holoku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fullVersion";
  public static final int VERSION_CODE = 204000;
  public static final String VERSION_NAME = "2.4.0";
}
