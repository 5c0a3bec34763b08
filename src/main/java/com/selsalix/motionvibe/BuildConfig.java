package com.selsalix.motionvibe;

/**
 * Written by hand in the form Android's build generates it for the main flavor.
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.selsalix.motionvibe";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "main";
  public static final int NETWORK_ID = 89;
  // The club network's API; the system property api.baseUrl overrides it (see README).
  public static final String API_BASE_URL = "http://localhost:8089/";
}
