/*
 * Holds the application's two custom permission names, for JPush messages and MiPush receipt, as
 * string constants.
 */
package com.zensanex.carrent;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zensanex.carrent.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.zensanex.carrent.permission.MIPUSH_RECEIVE";
  }
}
