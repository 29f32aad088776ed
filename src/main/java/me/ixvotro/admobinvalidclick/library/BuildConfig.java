package me.ixvotro.admobinvalidclick.library;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "me.ixvotro.admobinvalidclick.library";
  public static final String BUILD_TYPE = "debug";
  // Field from default config.
  public static final int VERSION_CODE = 1;
  // Field from default config.
  public static final String VERSION_NAME = "1.0";
}
