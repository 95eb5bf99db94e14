package com.zennovex.zennovex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennovex.zennovex_czech";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "superoperatorczechProduction";
  public static final int VERSION_CODE = 167;
  public static final String VERSION_NAME = "1.6.8";
  // Fields from product flavor: superoperatorczechProduction
  public static final String FLAVOR_config = "production";
  public static final String FLAVOR_operatorGroup = "superoperatorczech";
  public static final boolean SUPPORT_CHAT = false;
  public static final android.net.Uri customerCareUri = android.net.Uri.parse("tel:+420800100200");
}
