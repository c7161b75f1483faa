package com.fenvelor.security;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.function.Function;

/**
 * Orchestrates communication between remote API endpoints, Cache storage,
 * and access policies / IP constraints.
 */
public class LicenseRepository {
    private final Context context;
    private final LicenseCache cache;
    private final DeviceIdentityManager identityManager;
    private LicenseApi api;
    private String simulatedHostIp = null;

    public LicenseRepository(Context context) {
        this.context = context.getApplicationContext();
        this.cache = new LicenseCache(this.context);
        this.identityManager = DeviceIdentityManager.getInstance(this.context);
        this.api = new HttpLicenseApi();
    }

    /**
     * Any argument may be null. getCachedLicense, clearLicense and validateLocal check for a null
     * cache.
     */
    public LicenseRepository(Context context, LicenseApi api, LicenseCache cache, DeviceIdentityManager identityManager) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.api = api;
        this.cache = cache;
        this.identityManager = identityManager;
    }

    /**
     * Set custom API implementation (e.g. a mock in tests).
     *
     * @param api custom client api.
     */
    public synchronized void setLicenseApi(LicenseApi api) {
        this.api = api;
    }

    /**
     * Get active api implementation.
     */
    public synchronized LicenseApi getLicenseApi() {
        return api;
    }

    public LicenseCache getCache() {
        return cache;
    }

    public DeviceIdentityManager getIdentityManager() {
        return identityManager;
    }

    /**
     * For testing - simulate host IP address.
     *
     * @param ip simulated IP (null to disable simulation).
     */
    public synchronized void setSimulatedHostIp(String ip) {
        this.simulatedHostIp = ip;
    }

    /**
     * Extracts current valid local IPv4 address.
     *
     * @return local host IPv4 address.
     */
    public String getHostIpAddress() {
        if (simulatedHostIp != null) {
            return simulatedHostIp;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    /**
     * Returns locally cached active license payload.
     *
     * @return Cached License object or null.
     */
    public License getCachedLicense() {
        return cache != null ? cache.getLicense() : null;
    }

    /**
     * Clears cached license.
     */
    public void clearLicense() {
        if (cache != null) {
            cache.clearLicense();
        }
    }

    /**
     * Executes full local validation check against stored license offline parameters.
     *
     * @param feature feature being gated.
     * @return security validation result.
     */
    public ValidationResult validateLocal(Feature feature) {
        if (cache == null) {
            return ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "License cache not initialized.");
        }
        License lic = cache.getLicense();
        if (lic == null) {
            return ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "No license installed on this device.");
        }

        // Uses an empty installation ID when no identity manager is set, not the "VS-UNKNOWN" sent
        // in requests.
        String currentInstallId = identityManager != null ? identityManager.getInstallationId() : "";
        String currentIpAddress = getHostIpAddress();
        long authoritativeTime = cache.getAuthoritativeTime();
        long systemTime = System.currentTimeMillis();
        long lastOnlineCheck = cache.getLastOnlineCheckTime();

        // Treat as online if the last online check was within 12 hours
        boolean hasInternetNow = (systemTime - lastOnlineCheck) < (12L * 60L * 60L * 1000L);

        return LicenseValidator.validate(lic, currentInstallId, currentIpAddress, authoritativeTime, systemTime, hasInternetNow, feature);
    }

    /**
     * Activates a license via backend API, saving successful payloads locally.
     *
     * @param licenseKey license key.
     * @param callback   async results receiver.
     */
    public void activate(String licenseKey, LicenseApi.Callback<ValidationResult> callback) {
        String installId = identityManager != null ? identityManager.getInstallationId() : "VS-UNKNOWN";
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        String osVersion = "Android " + Build.VERSION.RELEASE;
        // Same version string the validation request defaults to.
        String appVersion = "1.0.0"; // Standard default

        LicenseApi.ActivationRequest req = new LicenseApi.ActivationRequest(
                licenseKey, installId, appVersion, deviceModel, osVersion);

        api.activateLicense(req, new LicenseApi.Callback<LicenseApi.ApiResponse>() {
            @Override
            public void onSuccess(LicenseApi.ApiResponse response) {
                // The license is saved before validateLocal so the result reflects the new
                // license. A local denial is still delivered through onSuccess, inside the result.
                if (response.license != null) {
                    cache.saveLicense(response.license, response.serverTime);
                    // Execute local verification to generate final results
                    ValidationResult result = validateLocal(null);
                    callback.onSuccess(result);
                } else {
                    callback.onError(400, response.message != null ? response.message : "Empty license in server response.");
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                callback.onError(code, errorMessage);
            }
        });
    }

    /**
     * Validates the cached license online, falling back to offline checks on error.
     *
     * @param callback async results receiver.
     */
    public void validateOnline(LicenseApi.Callback<ValidationResult> callback) {
        License current = getCachedLicense();
        if (current == null) {
            callback.onSuccess(ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "No license installed to validate."));
            return;
        }

        String installId = identityManager != null ? identityManager.getInstallationId() : "VS-UNKNOWN";
        String currentIp = getHostIpAddress();

        LicenseApi.ValidationRequest req = new LicenseApi.ValidationRequest(
                current.getLicenseId(), installId, currentIp);

        api.validateLicense(req, new LicenseApi.Callback<LicenseApi.ApiResponse>() {
            @Override
            public void onSuccess(LicenseApi.ApiResponse response) {
                // Without a license in the response the old cache entry and its baselines stay,
                // including the last online check time, and that license is validated.
                if (response.license != null) {
                    cache.saveLicense(response.license, response.serverTime);
                }
                ValidationResult result = validateLocal(null);
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String errorMessage) {
                // If offline, transition to local truth / offline grace checks
                ValidationResult offlineResult = validateOfflineGraceFallback(feature -> null);
                callback.onSuccess(offlineResult);
            }
        });
    }

    /**
     * Validates the cached license with hasInternetNow forced to false and no specific feature,
     * whatever the last online check time.
     */
    private ValidationResult validateOfflineGraceFallback(Function<Feature, Feature> dummy) {
        License current = getCachedLicense();
        if (current == null) {
            return ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "No license installed.");
        }
        String installId = identityManager != null ? identityManager.getInstallationId() : "";
        return LicenseValidator.validate(current, installId, getHostIpAddress(), cache.getAuthoritativeTime(), System.currentTimeMillis(), false, null);
    }
}
