package com.bririvel.g_tag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bririvel.g_tag";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "backendWRO";
  public static final int VERSION_CODE = 1602081422;
  public static final String VERSION_NAME = "";
  public static final String BaseUrlCRM = "https://identity.example/identity/api/v1";
  public static final String BaseUrlCloud = "https://cloud.example:443/v1/";
}
