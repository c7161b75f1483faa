/*
 * Holds the immutable outcome of LicenseValidator.validate, built through the authorized and
 * denied factories, with denied always clearing the grace flag. getMessage prefers the stored
 * reason and falls back to getUserDisplayMessage when it is empty.
 */
package com.fenvelor.security;

/**
 * Outcome of a validation evaluation.
 */
public class ValidationResult {
    private final boolean allowed;
    private final Code code;
    private final String reason;
    /**
     * True only on authorized results made while offline; LicenseValidator sets it on any offline
     * pass, even when the license has no grace deadline.
     */
    private final boolean isGraceActive;

    /**
     * LicenseValidator stops at the first failing check, in the order NOT_ACTIVATED, REVOKED,
     * SUSPENDED, DEVICE_MISMATCH, CLOCK_ROLLBACK_DETECTED, OFFLINE_GRACE_EXPIRED or EXPIRED,
     * NETWORK_MISMATCH, FEATURE_NOT_LICENSED, so a result carries one code even when several would
     * fail.
     */
    public enum Code {
        AUTHORIZED,
        NOT_ACTIVATED,
        EXPIRED,
        REVOKED,
        SUSPENDED,
        DEVICE_MISMATCH,
        NETWORK_MISMATCH,
        OFFLINE_GRACE_EXPIRED,
        CLOCK_ROLLBACK_DETECTED,
        FEATURE_NOT_LICENSED
    }

    public ValidationResult(boolean allowed, Code code, String reason, boolean isGraceActive) {
        this.allowed = allowed;
        this.code = code;
        // Null becomes an empty string, so getReason never returns null.
        this.reason = reason != null ? reason : "";
        this.isGraceActive = isGraceActive;
    }

    public static ValidationResult authorized(boolean graceActive) {
        return new ValidationResult(true, Code.AUTHORIZED, "Authorized", graceActive);
    }

    public static ValidationResult denied(Code code, String reason) {
        return new ValidationResult(false, code, reason, false);
    }

    public boolean isAllowed() { return allowed; }
    public boolean isAuthorized() { return allowed; }
    public Code getCode() { return code; }
    public String getReason() { return reason; }
    /**
     * For example denied(EXPIRED, null) stores "", so getMessage returns the EXPIRED display text.
     */
    public String getMessage() { return reason != null && !reason.isEmpty() ? reason : getUserDisplayMessage(); }
    public boolean isGraceActive() { return isGraceActive; }
    public boolean isOfflineGraceActive() { return isGraceActive; }

    /**
     * Gets an end-user-friendly displayable representation of the reason.
     */
    public String getUserDisplayMessage() {
        switch (code) {
            case AUTHORIZED:
                // Since authorized always passes the reason "Authorized", getMessage returns that,
                // and this grace-aware wording appears only when this method is called directly.
                return isGraceActive ? "Authorized (Offline Grace Mode)" : "License Authorized";
            case NOT_ACTIVATED:
                return "License activation required. Please enter an authorized license key.";
            case EXPIRED:
                return "License has expired. Please contact your administrator.";
            case REVOKED:
                return "License has been revoked by the administrator.";
            case SUSPENDED:
                return "License is suspended. Contact administrator for resolution.";
            case DEVICE_MISMATCH:
                return "Device not authorized. This license is registered to another device.";
            case NETWORK_MISMATCH:
                return "Network authorization required. Current IP is outside permitted subnet.";
            case OFFLINE_GRACE_EXPIRED:
                return "License validation required. Offline grace period has expired.";
            case CLOCK_ROLLBACK_DETECTED:
                return "System clock rollback detected. Online server validation required.";
            case FEATURE_NOT_LICENSED:
                return "Feature not available in this license tier.";
            default:
                return reason;
        }
    }
}
