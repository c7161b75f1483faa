/*
 * Declares the asynchronous contract for license activation and validation calls. A caller builds
 * an ActivationRequest or ValidationRequest and passes it with a Callback, then receives either an
 * ApiResponse through onSuccess or a numeric code and message through onError. ApiResponse is a
 * mutable holder, and its embedded License is what callers cache.
 */
package com.fenvelor.security;

/**
 * Defines a clean API layer for licensing endpoints.
 */
public interface LicenseApi {

    /**
     * Standard callback to return asynchronous backend responses.
     */
    interface Callback<T> {
        void onSuccess(T response);
        void onError(int code, String errorMessage);
    }

    /**
     * Encapsulates API server responses.
     */
    public static class ApiResponse {
        public boolean authorized;
        public LicenseStatus licenseStatus;
        /**
         * Activation treats a null license as a failure and reports code 400 with the message.
         * Validation only re-checks the license already cached locally.
         */
        public License license;
        public long expiresAt;
        /**
         * Passed to the cache along with the license. A value of zero or less makes the cache use
         * the local wall clock instead.
         */
        public long serverTime;
        public long offlineGraceUntil;
        public String message;

        public ApiResponse(boolean authorized, LicenseStatus licenseStatus, License license,
                           long expiresAt, long serverTime, long offlineGraceUntil, String message) {
            this.authorized = authorized;
            this.licenseStatus = licenseStatus;
            this.license = license;
            this.expiresAt = expiresAt;
            this.serverTime = serverTime;
            this.offlineGraceUntil = offlineGraceUntil;
            this.message = message;
        }
    }

    /**
     * Activation request parameters.
     */
    public static class ActivationRequest {
        public final String licenseKey;
        public final String installationId;
        public final String appVersion;
        public final String deviceModel;
        public final String osVersion;

        public ActivationRequest(String licenseKey, String installationId, String appVersion,
                                 String deviceModel, String osVersion) {
            this.licenseKey = licenseKey;
            this.installationId = installationId;
            this.appVersion = appVersion;
            this.deviceModel = deviceModel;
            this.osVersion = osVersion;
        }
    }

    /**
     * Validation request parameters.
     */
    public static class ValidationRequest {
        public final String licenseId;
        public final String installationId;
        public final String appVersion;
        public final String clientLocalIp;
        public ValidationRequest(String licenseId, String installationId, String clientLocalIp) {
            // Delegates with the default version "1.0.0", the same value the four-argument
            // constructor substitutes for a null appVersion.
            this(licenseId, installationId, "1.0.0", clientLocalIp);
        }

        public ValidationRequest(String licenseId, String installationId, String appVersion, String clientLocalIp) {
            this.licenseId = licenseId;
            this.installationId = installationId;
            this.appVersion = appVersion != null ? appVersion : "1.0.0";
            this.clientLocalIp = clientLocalIp;
        }
    }

    /**
     * The repository saves a non-null returned license to the cache before it re-validates locally
     * and reports success.
     */
    void activateLicense(ActivationRequest request, Callback<ApiResponse> callback);

    void validateLicense(ValidationRequest request, Callback<ApiResponse> callback);
}
