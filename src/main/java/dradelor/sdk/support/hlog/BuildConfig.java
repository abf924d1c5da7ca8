package dradelor.sdk.support.hlog;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dradelor.sdk.support.hlog";
  public static final String BUILD_TYPE = "release";
  public static final String ES_KIT_BUILD_TAG = "sdk/v2.8.x";

  public static final String ES_KIT_BUILD_TAG_CHANNEL = "";
  public static final String ES_KIT_BUILD_TAG_ID = "24eab68a68b114444263b664b1b3f0f1c2b38194";
  public static final int ES_KIT_BUILD_TAG_COUNT = 3670;
  public static final String ES_KIT_BUILD_TAG_TIME = "2026-07-22 14:55";
}
