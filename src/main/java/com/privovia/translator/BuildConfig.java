package com.privovia.translator;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privovia.translator";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.4";
  public static final int VERSION_CODE = 5;
  // The server: this machine, where stubs/server.py listens.
  public static final String SERVER_URL = "http://localhost:8787/";
}
