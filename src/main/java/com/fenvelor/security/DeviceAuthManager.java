/*
 * Keeps two fixed session profiles in private SharedPreferences and checks the running device
 * against the active one. Each profile holds an activation time, an authorized device ID and an
 * allowed network. The constructor seeds any missing profile, and getProfile rebuilds an
 * AuthProfile from the stored values with a duration fixed per profile. evaluateCompliance
 * combines the live device ID, the IPv4 address and the profile's expiry into one AuditReport.
 * renewSession restarts a profile's time window, and setActiveProfileName picks which profile the
 * audit uses.
 */
package com.fenvelor.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device & network audit service.
 * Tracks time-restricted session profiles, authorized device IDs and allowed network addresses
 * and checks them against the host device.
 */
public class DeviceAuthManager {

    /**
     * Name of the private preferences file holding every key below, so all instances of this class
     * share one store.
     */
    private static final String PREF_NAME = "virtual_scale_auth_prefs";

    /**
     * Methods taking a profile name match PROFILE_USER_B ignoring case and treat any other input
     * as PROFILE_USER_A.
     */
    public static final String PROFILE_USER_A = "User A";
    public static final String PROFILE_USER_B = "User B";

    private static final String KEY_USER_A_ACTIVATION = "auth_user_a_activation";
    private static final String KEY_USER_A_DEVICE = "auth_user_a_device";
    private static final String KEY_USER_A_IP = "auth_user_a_ip";

    private static final String KEY_USER_B_ACTIVATION = "auth_user_b_activation";
    private static final String KEY_USER_B_DEVICE = "auth_user_b_device";
    private static final String KEY_USER_B_IP = "auth_user_b_ip";

    /**
     * Holds the selected profile name; when it is absent, getActiveProfileName returns
     * PROFILE_USER_A.
     */
    private static final String KEY_ACTIVE_PROFILE = "auth_active_profile";

    private final Context context;
    private final SharedPreferences prefs;

    public DeviceAuthManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Seeding here gives a fresh install both profiles with a timer starting now, so the first
        // audit is not already expired.
        ensureDefaultSessions();
    }

    /**
     * Stores an activation timestamp and wildcard device/network values for each profile that has none yet.
     */
    private void ensureDefaultSessions() {
        long now = System.currentTimeMillis();
        // A profile is seeded only when its activation key is missing, so existing times and
        // values are never overwritten. The device and network values written here are ones
        // isDeviceMatch and isNetworkMatch accept for any host.
        if (!prefs.contains(KEY_USER_A_ACTIVATION)) {
            prefs.edit()
                    .putLong(KEY_USER_A_ACTIVATION, now)
                    .putString(KEY_USER_A_DEVICE, "DEV-XXXX")
                    .putString(KEY_USER_A_IP, "X.X.X.X")
                    .apply();
        }
        if (!prefs.contains(KEY_USER_B_ACTIVATION)) {
            prefs.edit()
                    .putLong(KEY_USER_B_ACTIVATION, now)
                    .putString(KEY_USER_B_DEVICE, "DEV-YYYY")
                    .putString(KEY_USER_B_IP, "Y.Y.Y.Y")
                    .apply();
        }
    }

    // --- ACTIVE PROFILE METADATA ---

    public String getActiveProfileName() {
        return prefs.getString(KEY_ACTIVE_PROFILE, PROFILE_USER_A);
    }

    public void setActiveProfileName(String profile) {
        // Any input other than PROFILE_USER_B, ignoring case, stores PROFILE_USER_A, so this
        // method only ever writes one of the two names. That includes null and misspelled names.
        if (PROFILE_USER_B.equalsIgnoreCase(profile)) {
            prefs.edit().putString(KEY_ACTIVE_PROFILE, PROFILE_USER_B).apply();
        } else {
            prefs.edit().putString(KEY_ACTIVE_PROFILE, PROFILE_USER_A).apply();
        }
    }

    public AuthProfile getProfile(String profileName) {
        // Re-seeding restores any profile whose keys were removed after construction, so the
        // stored values read below are normally present.
        ensureDefaultSessions();
        if (PROFILE_USER_B.equalsIgnoreCase(profileName)) {
            long act = prefs.getLong(KEY_USER_B_ACTIVATION, System.currentTimeMillis());
            String dev = prefs.getString(KEY_USER_B_DEVICE, "DEV-YYYY");
            String ip = prefs.getString(KEY_USER_B_IP, "Y.Y.Y.Y");
            // Profile B lasts 720 hours, which is 30 days. The duration is fixed in code and not
            // stored, so changing it also shifts the expiry of sessions already running.
            return new AuthProfile(PROFILE_USER_B, dev, ip, 720L, act); // 30 Days
        } else {
            long act = prefs.getLong(KEY_USER_A_ACTIVATION, System.currentTimeMillis());
            String dev = prefs.getString(KEY_USER_A_DEVICE, "DEV-XXXX");
            String ip = prefs.getString(KEY_USER_A_IP, "X.X.X.X");
            // Profile A lasts 12 hours: an activation at time T expires at T + 43,200,000 ms.
            return new AuthProfile(PROFILE_USER_A, dev, ip, 12L, act); // 12 Hours
        }
    }

    public AuthProfile getActiveProfile() {
        return getProfile(getActiveProfileName());
    }

    /**
     * Only the activation time is reset, which restarts the full window from now and leaves the
     * device and network values untouched. Unknown names renew profile A.
     */
    public void renewSession(String profileName) {
        long now = System.currentTimeMillis();
        if (PROFILE_USER_B.equalsIgnoreCase(profileName)) {
            prefs.edit().putLong(KEY_USER_B_ACTIVATION, now).apply();
        } else {
            prefs.edit().putLong(KEY_USER_A_ACTIVATION, now).apply();
        }
    }

    // --- LIVE HOST COMPUTED VALUES ---

    /**
     * Gets the real Android ID or custom fingerprint representing this device.
     */
    @SuppressWarnings("deprecation")
    public String getHostDeviceId() {
        try {
            // An Android ID of at least 4 characters yields "DEV-" plus its first 8 characters in
            // upper case, so "3f9a1c7be2" gives "DEV-3F9A1C7B". A shorter value, a null value or
            // any exception falls through to the model-based ID below.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() >= 4) {
                return "DEV-" + androidId.substring(0, Math.min(8, androidId.length())).toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {}
        
        // Fallback or dynamic model system fingerprint
        String modelKey = Build.MANUFACTURER + Build.MODEL + Build.SERIAL;
        // The mask keeps the value in 0..0xFFFF even when Math.abs leaves Integer.MIN_VALUE
        // negative. For example, a hash of 0x12345 gives 0x2345 and the ID "DEV-2345".
        int fallbackHash = Math.abs(modelKey.hashCode()) & 0xFFFF;
        return String.format(Locale.US, "DEV-%04X", fallbackHash);
    }

    /**
     * Returns the first non-loopback IPv4 address of an active network interface.
     */
    public String getHostIpAddress() {
        try {
            // Interfaces and their addresses are scanned in enumeration order, so with several
            // active networks the address returned depends on that order. Any exception ends the
            // scan and yields the offline value below.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        // This value is returned when no address is found. It is not a bare IP, so a prefix such
        // as "192.168.1." won't match it, though wildcard profile values still do.
        return "127.0.0.1 (Offline/Local)";
    }

    // --- COMPLIANCE & VALIDITY CALCULATIONS ---

    public static boolean isNetworkMatch(String hostIp, String authProfileIpSubnet) {
        if (authProfileIpSubnet == null || authProfileIpSubnet.trim().isEmpty() || "X.X.X.X".equalsIgnoreCase(authProfileIpSubnet) || "Y.Y.Y.Y".equalsIgnoreCase(authProfileIpSubnet) || "*".equals(authProfileIpSubnet) || "0.0.0.0".equals(authProfileIpSubnet)) {
            return true; // Wildcard match
        }
        if (hostIp == null) return false;
        if (hostIp.equals(authProfileIpSubnet)) return true;
        
        // Check prefix range matching (e.g. profile accepts "192.168.1.")
        return hostIp.startsWith(authProfileIpSubnet.replace("X", "").replace("Y", ""));
    }

    public static boolean isDeviceMatch(String hostDeviceId, String authProfileDeviceId) {
        if (authProfileDeviceId == null || authProfileDeviceId.trim().isEmpty() || "DEV-XXXX".equalsIgnoreCase(authProfileDeviceId) || "DEV-YYYY".equalsIgnoreCase(authProfileDeviceId) || "*".equals(authProfileDeviceId)) {
            return true; // Wildcard match
        }
        if (hostDeviceId == null) return false;
        return hostDeviceId.equalsIgnoreCase(authProfileDeviceId);
    }

    /**
     * Composite bundled status model for presentation screens and banners.
     */
    public AuditReport evaluateCompliance() {
        // The active profile is read first, re-seeding if needed. Each live host value is then
        // read once and used for both the report field and its match check.
        AuthProfile profile = getActiveProfile();
        AuditReport report = new AuditReport();
        
        report.profileName = profile.name;
        report.hostDeviceId = getHostDeviceId();
        report.authorizedDeviceId = profile.authorizedDeviceId;
        report.isDeviceMatch = isDeviceMatch(report.hostDeviceId, report.authorizedDeviceId);

        report.hostIp = getHostIpAddress();
        report.allowedNetwork = profile.allowedNetwork;
        report.isNetworkMatch = isNetworkMatch(report.hostIp, report.allowedNetwork);

        report.isExpired = profile.isExpired();
        report.expiryFormatted = profile.getFormattedRemainingTime();

        // Compliant is true ONLY if all values match
        report.isCompliant = !report.isExpired && report.isDeviceMatch && report.isNetworkMatch;

        if (report.isCompliant) {
            report.statusLabel = "AUTHORIZED & COMPLIANT";
            report.advisoryDetails = "All security credentials validated for " + profile.name + ".";
        } else {
            report.statusLabel = "AUDIT NOTICE: ADVISORY WARNING";
            StringBuilder limits = new StringBuilder();
            // Each failed check adds its own sentence, so the details can list up to three
            // reasons. The final trim drops the trailing space, giving for example "Session
            // expired (Limit: 12h). Device ID mismatch."
            if (report.isExpired) limits.append("Session expired (Limit: ").append(profile.durationHours).append("h). ");
            if (!report.isDeviceMatch) limits.append("Device ID mismatch. ");
            if (!report.isNetworkMatch) limits.append("Network IP out of allowed range. ");
            report.advisoryDetails = limits.toString().trim();
        }

        return report;
    }

    // --- SUPPORT CLASSES ---

    public static class AuthProfile {
        public String name;
        public String authorizedDeviceId;
        public String allowedNetwork;
        /**
         * Session length in hours. Together with activationTimestamp, in epoch milliseconds, it
         * fixes the expiry time.
         */
        public long durationHours;
        public long activationTimestamp;

        public AuthProfile(String name, String authorizedDeviceId, String allowedNetwork, long durationHours, long activationTimestamp) {
            this.name = name;
            this.authorizedDeviceId = authorizedDeviceId;
            this.allowedNetwork = allowedNetwork;
            this.durationHours = durationHours;
            this.activationTimestamp = activationTimestamp;
        }

        public long getExpiryTimestamp() {
            // Hours are converted to milliseconds in long arithmetic: 720 h gives 2,592,000,000
            // ms, which exceeds the int range.
            return activationTimestamp + (durationHours * 3600L * 1000L);
        }

        public long getRemainingMillis() {
            // The result is clamped at zero so an overdue session reports 0 rather than a negative
            // count. isExpired then treats exactly zero as expired.
            return Math.max(0L, getExpiryTimestamp() - System.currentTimeMillis());
        }

        public boolean isExpired() {
            return getRemainingMillis() <= 0L;
        }

        public String getFormattedRemainingTime() {
            if (isExpired()) return "EXPIRED";
            // For example, 90,061 s splits into 1 day, 1 hour and 1 minute and prints "1d 1h 1m
            // remaining". Seconds appear only in the last format, when less than an hour remains.
            long remaining = getRemainingMillis() / 1000L; // seconds
            long days = remaining / 86400L;
            long hours = (remaining % 86400L) / 3600L;
            long minutes = (remaining % 3600L) / 60L;
            if (days > 0) return String.format(Locale.US, "%dd %dh %dm remaining", days, hours, minutes);
            if (hours > 0) return String.format(Locale.US, "%dh %dm remaining", hours, minutes);
            return String.format(Locale.US, "%dm %ds remaining", minutes, remaining % 60L);
        }
    }

    /**
     * Plain holder filled field by field by evaluateCompliance. It keeps both the host and the
     * profile values, so a screen can show what was compared.
     */
    public static class AuditReport {
        public String profileName;
        public String hostDeviceId;
        public String authorizedDeviceId;
        public boolean isDeviceMatch;
        public String hostIp;
        public String allowedNetwork;
        public boolean isNetworkMatch;
        public boolean isExpired;
        public String expiryFormatted;
        public boolean isCompliant;
        public String statusLabel;
        public String advisoryDetails;
    }
}
