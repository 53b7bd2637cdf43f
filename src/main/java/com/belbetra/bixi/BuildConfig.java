package com.belbetra.bixi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belbetra.bixi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 447;
  public static final String VERSION_NAME = "0.4.47";
  public static final boolean DEV_MODE = false;
}
