package de.obvolor.letmepass;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.obvolor.pass4allapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "2.3.2";
  public static final String PASS4ALL_SERVER_URL = "https://api.app.example/api/mobile/2.1/";
}
