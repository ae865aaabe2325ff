package com.zensanex.carrent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zensanex.carrent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tuotiancarrent";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2.4.4";
}
