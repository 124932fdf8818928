package com.ixvovik.blogspot.me;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvovik.blogspot.me";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "users";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "@string/version_name";
}
