package com.velnemex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velnemex.sdk";
  public static final String BUILD_TYPE = "production";
  public static final int VERSION_CODE = 2020102401;
  public static final String VERSION_NAME = "3.1.3";
  public static final String DEBUG_BASE_URL = "http://127.0.0.1:3000/v";
  public static final String SANDBOX_BASE_URL = "https://api-sandbox.rebateapp.example/v";
  public static final String STAGING_BASE_URL = "https://api-staging.rebateapp.example/v";
  public static final String RELEASE_BASE_URL = "https://api.rebateapp.example/v";
  public static final String SANDBOX_CDN_BASE_URL = "https://cdn-sandbox.rebateapp.example/v";
  public static final String STAGING_CDN_BASE_URL = "https://cdn-staging.rebateapp.example/v";
  public static final String RELEASE_CDN_BASE_URL = "https://cdn.rebateapp.example/v";
  public static final int API_VERSION = 1;
  public static final int CAPTURE_VERSION = 1;
}
