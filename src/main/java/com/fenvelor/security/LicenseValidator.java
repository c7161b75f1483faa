package com.fenvelor.security;

/**
 * Core validation engine with strict anti-bypass rules:
 * 1. Device ID Binding Check (Hardware identification)
 * 2. IP/Network Subnet Authorization Check
 * 3. Expiration Date Check
 * 4. Offline Grace Period Check
 * 5. Clock Rollback Protection (Time Travel Detection)
 * 6. Revoked / Suspended Status Verification
 * 7. Feature Toggle & Tiering Check
 */
public class LicenseValidator {

    // 15 minutes tolerance for clock rollback detection
    public static final long CLOCK_ROLLBACK_TOLERANCE_MS = 15 * 60 * 1000L;

    /**
     * Standard entry point for complete license validation.
     * @param license Target license entity.
     * @param currentDeviceId Unique hash of current device.
     * @param currentNetworkIp Local network address (e.g., WiFi IP).
     * @param currentTimeMs Current system clock.
     * @param lastKnownUptimeMs Clock reading checked against the last validation time for rollback detection.
     * @param isOnline Whether the server is reachable.
     * @param requiredFeature Optional feature check (pass null to skip).
     * @return ValidationResult indicating authorized status or precise failure code.
     */
    public static ValidationResult validate(
            License license,
            String currentDeviceId,
            String currentNetworkIp,
            long currentTimeMs,
            long lastKnownUptimeMs,
            boolean isOnline,
            Feature requiredFeature
    ) {
        // 1. Check if license binding is missing entirely
        if (license == null) {
            // A null license is the only case reported as NOT_ACTIVATED. Every later step assumes
            // a non-null license.
            return ValidationResult.denied(
                    ValidationResult.Code.NOT_ACTIVATED,
                    "No active license installed on this device."
            );
        }

        // 2. Client Side Revocation and Suspension Status Cache Check
        if (license.getStatus() == LicenseStatus.REVOKED) {
            // Status is checked before device, clock and network. A revoked or suspended license
            // therefore reports that status even on the wrong device or network. The first failing
            // check decides the code.
            return ValidationResult.denied(
                    ValidationResult.Code.REVOKED,
                    "This license was revoked by the server administrator."
            );
        }

        if (license.getStatus() == LicenseStatus.SUSPENDED) {
            return ValidationResult.denied(
                    ValidationResult.Code.SUSPENDED,
                    "This license is temporarily suspended."
            );
        }

        // 3. Hardware Device ID Mismatch (Copying clones across devices is blocked)
        if (license.getInstallationId() != null && !license.getInstallationId().trim().isEmpty()) {
            // Binding applies only when the license carries a non-blank installation ID. The
            // comparison ignores case but not surrounding spaces, and a blank current ID never
            // matches.
            if (currentDeviceId == null || currentDeviceId.trim().isEmpty()
                    || !currentDeviceId.equalsIgnoreCase(license.getInstallationId())) {
                return ValidationResult.denied(
                        ValidationResult.Code.DEVICE_MISMATCH,
                        "Device not authorized. This license is bound to: " + license.getInstallationId()
                );
            }
        }

        // 4. Clock Rollback / Time Travel Detection
        // If the supplied clock reading is significantly behind the persisted last validated time,
        // it signals a bypass attempt (adjusting the clock back to get more days).
        if (license.getLastValidatedAt() > 0) {
            // A last-validated time of zero means none was recorded and skips this check. Example:
            // last validated at 10:00, a reading of 09:50 passes and 09:44 is denied, since the
            // tolerance is 900,000 ms.
            if (lastKnownUptimeMs < license.getLastValidatedAt() - CLOCK_ROLLBACK_TOLERANCE_MS) {
                return ValidationResult.denied(
                        ValidationResult.Code.CLOCK_ROLLBACK_DETECTED,
                        "System clock was rolled back. Re-validation with license server required."
                );
            }
        }

        boolean isGraceActive = false;

        // 5. Connection / Lapse Resolution
        if (!isOnline) {
            // Under offline conditions, verify the offline grace lease has not run out.
            if (license.getOfflineGraceUntil() > 0) {
                // While offline with a grace lease, only the lease end is checked, not the regular
                // expiry. A lease running past expiresAt therefore keeps access until the lease
                // ends.
                if (license.isOfflineGraceExpired(currentTimeMs)) {
                    return ValidationResult.denied(
                            ValidationResult.Code.OFFLINE_GRACE_EXPIRED,
                            "Offline grace period expired. Server validation required."
                    );
                }
            } else if (license.isExpired(currentTimeMs)) {
                // Without an offline grace lease, the regular expiry still applies
                return ValidationResult.denied(
                        ValidationResult.Code.EXPIRED,
                        "License expired at " + license.getExpiresAt()
                );
            }
            // Reached on every offline pass, including a license with no lease that has not yet
            // expired, so an offline success always reports grace mode.
            isGraceActive = true;
        } else {
            // Under online conditions, evaluate strict expiry
            if (license.isExpired(currentTimeMs)) {
                return ValidationResult.denied(
                        ValidationResult.Code.EXPIRED,
                        "License expired at " + license.getExpiresAt()
                );
            }
        }

        // 6. Network Subnet Authorizations (Allowed Networks / Allowed IP check)
        if (license.isIpRestrictionEnabled()) {
            // Runs after the expiry checks, so an expired license on a disallowed network reports
            // EXPIRED.
            boolean isPermittedNetwork = isNetworkPermitted(
                    currentNetworkIp,
                    license.getAllowedIp(),
                    license.getAllowedNetwork()
            );
            if (!isPermittedNetwork) {
                return ValidationResult.denied(
                        ValidationResult.Code.NETWORK_MISMATCH,
                        "Network not authorized. Current IP " + currentNetworkIp + " does not match allowed network."
                );
            }
        }

        // 7. Feature Allowlist Check
        if (requiredFeature != null && !license.hasFeature(requiredFeature)) {
            return ValidationResult.denied(
                    ValidationResult.Code.FEATURE_NOT_LICENSED,
                    "Feature '" + requiredFeature.getDisplayName() + "' is not enabled for this license."
            );
        }

        return ValidationResult.authorized(isGraceActive);
    }

    /**
     * Helper check for IP / Subnet address authorization.
     */
    public static boolean isNetworkPermitted(String currentIp, String allowedIp, String allowedNetwork) {
        // Null or blank addresses are refused before any allowed value is looked at.
        if (currentIp == null || currentIp.trim().isEmpty()) {
            return false; // No connection address to validate
        }

        // Loopback has no real external IP, restrict access
        if (currentIp.startsWith("127.0.0.1")) {
            return false;
        }

        // Wildcard Match
        if (allowedIp != null && !allowedIp.trim().isEmpty()) {
            if ("*".equals(allowedIp) || "0.0.0.0".equals(allowedIp) || "X.X.X.X".equalsIgnoreCase(allowedIp)) {
                return true;
            }
            // Match exact IP address
            if (currentIp.equalsIgnoreCase(allowedIp.trim())) {
                return true;
            }
        }

        // CIDR Match / Prefix Parsing
        if (allowedNetwork != null && !allowedNetwork.trim().isEmpty()) {
            if ("*".equals(allowedNetwork) || "X.X.X.X".equalsIgnoreCase(allowedNetwork)) {
                return true;
            }
            // CIDR notation (a.b.c.d/n) or dotted prefix (X.X.X.)
            if (matchesNetwork(currentIp.trim(), allowedNetwork.trim())) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchesNetwork(String ip, String network) {
        int slash = network.indexOf('/');
        if (slash >= 0) {
            long address = parseIpv4(ip);
            long base = parseIpv4(network.substring(0, slash));
            int bits;
            try {
                bits = Integer.parseInt(network.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                return false;
            }
            if (address < 0 || base < 0 || bits < 0 || bits > 32) {
                return false;
            }
            long mask = bits == 0 ? 0L : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            return (address & mask) == (base & mask);
        }
        String prefix = network.endsWith(".") ? network : network + ".";
        return ip.equals(network) || ip.startsWith(prefix);
    }

    private static long parseIpv4(String ip) {
        // Limit -1 keeps trailing empty parts, so "1.2.3." yields four parts and fails on the
        // empty one.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1L;
        }
        long value = 0L;
        for (String part : parts) {
            // At most three digits keeps parseInt in range. Leading zeros are accepted, so "010"
            // reads as 10.
            if (part.isEmpty() || part.length() > 3) {
                return -1L;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return -1L;
                }
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1L;
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
