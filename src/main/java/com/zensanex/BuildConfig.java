package com.zensanex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sampleco.carrent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "samplecocarrent";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "2.4.3";
}
