package com.fenvelor.security;

/**
 * Defines states of a license.
 */
public enum LicenseStatus {
    /**
     * License falls back to EXPIRED for a missing or unknown status, and statuses are cached by
     * name, so renaming a constant changes how stored licenses parse.
     */
    ACTIVE,
    EXPIRED,
    REVOKED,
    SUSPENDED
}
