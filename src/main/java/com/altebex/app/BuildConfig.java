package com.altebex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.altebex.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "2.33.7";
}
