package com.garrebex.vlj_g_b1;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garrebex.vlj_g_b1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "promo";
  public static final int VERSION_CODE = 30404;
  public static final String VERSION_NAME = "3.4.4";
}
