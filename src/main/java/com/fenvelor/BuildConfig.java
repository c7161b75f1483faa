package com.fenvelor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LICENSE_SERVER_URL = "https://license-api.example/api/v1";
    public static final String APPLICATION_ID = "com.fenvelor";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
}
