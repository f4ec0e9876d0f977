package tw.org.miroria.android.LifeStudydrm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.org.miroria.android.LifeStudydrm";
  public static final String BUILD_TYPE = "drmRelease";
  public static final String VERSION_NAME = "2.2.12";
  public static final int VERSION_CODE = 17;
}
