package net.renvezo.accessibilitykeeper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.renvezo.accessibilitykeeper";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.1.9";
  public static final int VERSION_CODE = 11;
}
