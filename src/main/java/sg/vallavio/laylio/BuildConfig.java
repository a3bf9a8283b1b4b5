package sg.vallavio.laylio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sg.vallavio.laylio.gfm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gfm";
  public static final int VERSION_CODE = 2016051302;
  public static final String VERSION_NAME = "1.0.1";
}
