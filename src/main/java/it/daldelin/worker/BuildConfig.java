package it.daldelin.worker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "it.daldelin.twapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trenkwalder";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "3.1.10";
  public static final boolean DEV = false;
}
