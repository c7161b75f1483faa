/*
 * Simulates the license server in memory. activateLicense turns a key into a License and stores it
 * by license id. validateLicense looks that id up, checks the installation id and stores a
 * refreshed copy, and adminRenewLicense extends a stored entry. All three share the same HashMap
 * and the clock from getServerTime, which adds a settable offset to system time. The two API calls
 * check the reachability switch first and answer through postSuccess or postError, so a license
 * must be activated on this instance before it can be validated or renewed.
 */
package com.fenvelor.security;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Mock implementation of server-side API calls.
 * Maintains a local in-memory database simulating the remote License Server.
 * Supports:
 * - Simulating server offline states
 * - Time drift / offset adjustments (simulating clock rollback / fast forward)
 * - Renewals
 */
public class MockLicenseApi implements LicenseApi {

    /**
     * Keys are matched case-insensitively against the trimmed, uppercased request key; each
     * selects a fixed scenario in activateLicense, and the user keys also accept the short forms
     * USER-A/USERA and USER-B/USERB.
     */
    public static final String KEY_1_DAY = "VS-TEST-1DAY-KEY";
    public static final String KEY_DEVICE_MISMATCH = "VS-TEST-WRONGDEV-KEY";
    public static final String KEY_EXPIRED = "VS-TEST-EXPIRED-KEY";
    public static final String KEY_NETWORK_RESTRICTED = "VS-TEST-NETRESTRICT-KEY";
    public static final String KEY_REVOKED = "VS-TEST-REVOKED-KEY";
    public static final String KEY_SUSPENDED = "VS-TEST-SUSPENDED-KEY";
    public static final String KEY_USER_A_12H = "VS-USERA-12H-KEY";
    public static final String KEY_USER_B_30D = "VS-USERB-30D-KEY";

    // Local in-memory store representing the server database
    private final Map<String, License> database = new HashMap<>();

    // Simulation Controls
    private boolean serverReachable = true;
    /**
     * Positive values move server time ahead and negative ones behind; -3,600,000 makes
     * getServerTime one hour earlier, and every timestamp the mock writes inherits that shift.
     */
    private long serverTimeOffset = 0L; // Time offset from system clock in ms

    public MockLicenseApi() {
        initDefaultTemplates();
    }

    private void initDefaultTemplates() {
        EnumSet.allOf(Feature.class);
    }

    public void setServerReachable(boolean reachable) {
        this.serverReachable = reachable;
    }

    public void setServerTimeOffset(long offsetMs) {
        this.serverTimeOffset = offsetMs;
    }

    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    @Override
    public void activateLicense(ActivationRequest request, Callback<ApiResponse> callback) {
        // Reachability is checked before the payload, so while switched off even an empty request
        // gets 503 rather than 400.
        if (!serverReachable) {
            postError(callback, 503, "License Server Unavailable (Connection Refused)");
            return;
        }

        if (request == null || request.licenseKey == null || request.licenseKey.trim().isEmpty()) {
            postError(callback, 400, "License key must not be empty.");
            return;
        }

        // Normalizing here makes " abc " and "ABC" both yield license id LIC-ABC in the fallback
        // branch, and activating the same key again overwrites that stored entry.
        String key = request.licenseKey.trim().toUpperCase();
        long now = getServerTime();

        // Step 1: Try to match standard demo keys
        License activatedLicense;
        EnumSet<Feature> allFeatures = EnumSet.allOf(Feature.class);

        if (KEY_USER_A_12H.equalsIgnoreCase(key) || "USER-A".equalsIgnoreCase(key) || "USERA".equalsIgnoreCase(key)) {
            // User A: 12-hour lease + 36-hour grace
            long expires = now + (12 * 60 * 60 * 1000L);
            // Expiry is now + 43,200,000 ms (12 h) and grace now + 129,600,000 ms (36 h); offline,
            // LicenseValidator checks only a set grace deadline, so it keeps authorizing for 24
            // hours past expiry.
            long grace = now + (36 * 60 * 60 * 1000L);
            activatedLicense = new License(
                    "LIC-USERA-12H", request.installationId, "User A (Field Auditor)",
                    request.deviceModel, LicenseStatus.ACTIVE, now, expires,
                    "", "", false, grace, now, now, allFeatures
            );
        } else if (KEY_USER_B_30D.equalsIgnoreCase(key) || "USER-B".equalsIgnoreCase(key) || "USERB".equalsIgnoreCase(key)) {
            // User B: 30-day lease + 33-day grace
            long expires = now + (30L * 24 * 60 * 60 * 1000L);
            // The leading 30L/33L keeps these products in long: 30 days is 2,592,000,000 ms, above
            // the int maximum of 2,147,483,647. Grace ends 3 days after expiry.
            long grace = now + (33L * 24 * 60 * 60 * 1000L);
            activatedLicense = new License(
                    "LIC-USERB-30D", request.installationId, "User B (Depot Supervisor)",
                    request.deviceModel, LicenseStatus.ACTIVE, now, expires,
                    "", "", false, grace, now, now, allFeatures
            );
        } else if (KEY_1_DAY.equalsIgnoreCase(key)) {
            // 1-Day License (24h + 36h grace)
            long expires = now + (24 * 60 * 60 * 1000L);
            long grace = now + (36 * 60 * 60 * 1000L);
            activatedLicense = new License(
                    "LIC-1DAY", request.installationId, "Test Operator", request.deviceModel,
                    LicenseStatus.ACTIVE, now, expires, "", "", false, grace, now, now, allFeatures
            );
        } else if (KEY_EXPIRED.equalsIgnoreCase(key)) {
            // Created a day ago and expired an hour ago, with status EXPIRED and a grace deadline
            // 30 minutes in the past, so the response flag below comes out false.
            long created = now - (24 * 60 * 60 * 1000L);
            long expires = now - (1 * 60 * 60 * 1000L); // expired 1 hour ago
            activatedLicense = new License(
                    "LIC-EXPIRED", request.installationId, "Expired Account", request.deviceModel,
                    LicenseStatus.EXPIRED, created, expires, "", "", false,
                    now - (30 * 60 * 1000L), now, now, allFeatures
            );
        } else if (KEY_REVOKED.equalsIgnoreCase(key)) {
            long expires = now + (30 * 24 * 60 * 60 * 1000L);
            // Revoked and suspended scenarios get a 30-day expiry and grace 0; LicenseValidator
            // denies them on status before any date check.
            activatedLicense = new License(
                    "LIC-REVOKED", request.installationId, "Revoked Account", request.deviceModel,
                    LicenseStatus.REVOKED, now, expires, "", "", false, 0L, now, now, allFeatures
            );
        } else if (KEY_SUSPENDED.equalsIgnoreCase(key)) {
            long expires = now + (30 * 24 * 60 * 60 * 1000L);
            activatedLicense = new License(
                    "LIC-SUSPENDED", request.installationId, "Suspended Account", request.deviceModel,
                    LicenseStatus.SUSPENDED, now, expires, "", "", false, 0L, now, now, allFeatures
            );
        } else if (KEY_DEVICE_MISMATCH.equalsIgnoreCase(key)) {
            long expires = now + (7 * 24 * 60 * 60 * 1000L);
            // The installation id is fixed instead of taken from the request, so LicenseValidator
            // reports DEVICE_MISMATCH for any other non-blank device id and validateLicense takes
            // its mismatch path.
            activatedLicense = new License(
                    "LIC-OTHER-DEVICE", "VS-BOUND-TO-ANOTHER-DEVICE-9999", "Other Device Owner",
                    "Unknown Hardware", LicenseStatus.ACTIVE, now, expires, "", "", false,
                    now + (8 * 24 * 60 * 60 * 1000L), now, now, allFeatures
            );
        } else if (KEY_NETWORK_RESTRICTED.equalsIgnoreCase(key)) {
            long expires = now + (7 * 24 * 60 * 60 * 1000L);
            activatedLicense = new License(
                    "LIC-NET-RESTRICT", request.installationId, "Restricted Depot User",
                    request.deviceModel, LicenseStatus.ACTIVE, now, expires, "10.50.1.20", "10.50.0.", true,
                    now + (8 * 24 * 60 * 60 * 1000L), now, now, allFeatures
            );
        } else {
            // Any other key yields an active 7-day license
            long expires = now + (7 * 24 * 60 * 60 * 1000L);
            // Grace runs two days past the 7-day expiry.
            activatedLicense = new License(
                    "LIC-" + key, request.installationId, "Authorized Operator (" + key + ")",
                    request.deviceModel, LicenseStatus.ACTIVE, now, expires, "", "", false,
                    now + (9 * 24 * 60 * 60 * 1000L), now, now, allFeatures
            );
        }

        database.put(activatedLicense.getLicenseId(), activatedLicense);

        // The flag is true only for ACTIVE licenses not expired at server time, yet every scenario
        // goes through postSuccess, so callers must read the flag and status, not just onSuccess.
        ApiResponse response = new ApiResponse(
                activatedLicense.getStatus() == LicenseStatus.ACTIVE && !activatedLicense.isExpired(now),
                activatedLicense.getStatus(),
                activatedLicense,
                activatedLicense.getExpiresAt(),
                now,
                activatedLicense.getOfflineGraceUntil(),
                "License activation processed successfully by Mock Server."
        );

        postSuccess(callback, response);
    }

    @Override
    public void validateLicense(ValidationRequest request, Callback<ApiResponse> callback) {
        if (!serverReachable) {
            postError(callback, 503, "License Server Unavailable (Connection Refused)");
            return;
        }

        if (request == null || request.licenseId == null) {
            postError(callback, 400, "Invalid validation payload.");
            return;
        }

        long now = getServerTime();
        // Lookup uses the exact stored id such as LIC-USERA-12H; keys were case-insensitive but
        // ids are not.
        License dbLic = database.get(request.licenseId);

        if (dbLic == null) {
            postError(callback, 404, "License ID not found in server database.");
            return;
        }

        // Verify Device Match
        if (!dbLic.getInstallationId().equalsIgnoreCase(request.installationId)) {
            // A mismatch still arrives via onSuccess with the flag false and the stored license
            // left as it was, so only the bound installation gets the refresh below.
            postSuccess(callback, new ApiResponse(false, LicenseStatus.ACTIVE, dbLic, dbLic.getExpiresAt(), now, dbLic.getOfflineGraceUntil(),
                    "Device mismatch: License is registered to " + dbLic.getInstallationId()));
            return;
        }

        long sanitizedValidatedAt = now;

        // The stored license is replaced by a copy that differs only in the two timestamps after
        // the grace deadline, both set to server now; validation never extends expiry, grace or
        // status.
        License updatedLic = new License(
                dbLic.getLicenseId(),
                dbLic.getInstallationId(),
                dbLic.getUserName(),
                dbLic.getDeviceName(),
                dbLic.getStatus(),
                dbLic.getCreatedAt(),
                dbLic.getExpiresAt(),
                dbLic.getAllowedIp(),
                dbLic.getAllowedNetwork(),
                dbLic.isIpRestrictionEnabled(),
                dbLic.getOfflineGraceUntil(),
                now,
                sanitizedValidatedAt,
                dbLic.getFeatures()
        );

        database.put(dbLic.getLicenseId(), updatedLic);

        boolean isActiveOnline = updatedLic.getStatus() == LicenseStatus.ACTIVE && !updatedLic.isExpired(now);

        ApiResponse response = new ApiResponse(
                isActiveOnline,
                updatedLic.getStatus(),
                updatedLic,
                updatedLic.getExpiresAt(),
                now,
                updatedLic.getOfflineGraceUntil(),
                isActiveOnline ? "License validated successfully." : "License validation returned status: " + updatedLic.getStatus()
        );

        postSuccess(callback, response);
    }

    /**
     * Administrative action to renew a license and reactivate it.
     */
    public synchronized License adminRenewLicense(String licenseId, long extensionMs) {
        License dbLic = database.get(licenseId);
        // Unknown ids return null, and this call ignores serverReachable.
        if (dbLic == null) return null;

        long now = getServerTime();
        // Cascade extension from current expiry or current time
        long base = Math.max(now, dbLic.getExpiresAt());
        long newExpiry = base + extensionMs;
        // Offline limit is +1 day from new expiry
        long newGrace = newExpiry + (24 * 60 * 60 * 1000L);

        // Status becomes ACTIVE whatever it was, so renewal also reinstates revoked or suspended
        // entries.
        License renewed = new License(
                dbLic.getLicenseId(),
                dbLic.getInstallationId(),
                dbLic.getUserName(),
                dbLic.getDeviceName(),
                LicenseStatus.ACTIVE,
                dbLic.getCreatedAt(),
                newExpiry,
                dbLic.getAllowedIp(),
                dbLic.getAllowedNetwork(),
                dbLic.isIpRestrictionEnabled(),
                newGrace,
                now,
                now,
                dbLic.getFeatures()
        );
        database.put(licenseId, renewed);
        return renewed;
    }

    private <T> void postSuccess(Callback<T> callback, T value) {
        if (callback == null) return;
        try {
            // With a main looper present and the caller on another thread, the callback is posted
            // to the main thread and runs later; on the main thread it runs before this method
            // returns.
            if (android.os.Looper.getMainLooper() != null && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onSuccess(value));
            } else {
                callback.onSuccess(value);
            }
        } catch (Throwable t) {
            // If the android.os calls throw, as on a plain JVM without the Android runtime, the
            // callback runs directly on the caller's thread.
            callback.onSuccess(value);
        }
    }

    /**
     * Same thread routing as postSuccess, delivering the HTTP-style code and message to onError.
     */
    private <T> void postError(Callback<T> callback, int code, String msg) {
        if (callback == null) return;
        try {
            if (android.os.Looper.getMainLooper() != null && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onError(code, msg));
            } else {
                callback.onError(code, msg);
            }
        } catch (Throwable t) {
            callback.onError(code, msg);
        }
    }
}
