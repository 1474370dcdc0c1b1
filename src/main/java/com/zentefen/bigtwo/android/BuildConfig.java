package com.zentefen.bigtwo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentefen.bigtwo.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "upload";
  public static final int VERSION_CODE = 183;
  public static final String VERSION_NAME = "17.8.0.1";
}
