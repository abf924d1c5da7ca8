package dradelor.sdk.support.ijk.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dradelor.sdk.support.ijk.base";
  public static final String BUILD_TYPE = "release";
  public static final String ES_KIT_BUILD_TAG = "dev-aspectratio";

  public static final String ES_KIT_BUILD_TAG_CHANNEL = "";
  public static final String ES_KIT_BUILD_TAG_ID = "ff742155a7e69386f0ef9f2f5838d268da7f01fc";
  public static final int ES_KIT_BUILD_TAG_COUNT = 2086;
  public static final String ES_KIT_BUILD_TAG_TIME = "2026-06-03 10:52";
}
