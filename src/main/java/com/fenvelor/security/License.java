package com.fenvelor.security;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO representing persistent license claims parsed from server responses or cache.
 */
public class License {

    /**
     * All timestamps are epoch milliseconds. After construction no string field is null: a missing
     * value becomes an empty string.
     */
    private final String licenseId;
    private final String installationId;
    private final String userName;
    private final String deviceName;
    private final LicenseStatus status;
    private final long createdAt;
    private final long expiresAt;
    private final String allowedIp;
    private final String allowedNetwork;
    private final boolean ipRestrictionEnabled;
    private final long offlineGraceUntil;
    private final long lastValidatedAt;
    private final long serverTime;
    
    private final Set<Feature> features;

    public License(String licenseId, String installationId, String userName, String deviceName,
                   LicenseStatus status, long createdAt, long expiresAt,
                   String allowedIp, String allowedNetwork, boolean ipRestrictionEnabled,
                   long offlineGraceUntil, long lastValidatedAt, long serverTime,
                   Set<Feature> features) {
        this.licenseId = licenseId != null ? licenseId : "";
        this.installationId = installationId != null ? installationId : "";
        this.userName = userName != null ? userName : "";
        this.deviceName = deviceName != null ? deviceName : "";
        // A missing status defaults to EXPIRED rather than ACTIVE.
        this.status = status != null ? status : LicenseStatus.EXPIRED;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.allowedIp = allowedIp != null ? allowedIp : "";
        this.allowedNetwork = allowedNetwork != null ? allowedNetwork : "";
        this.ipRestrictionEnabled = ipRestrictionEnabled;
        this.offlineGraceUntil = offlineGraceUntil;
        this.lastValidatedAt = lastValidatedAt;
        this.serverTime = serverTime;
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet. Callers must pass an EnumSet or a non-empty set. The copy is wrapped as
        // unmodifiable, so neither the caller nor getFeatures can change this license's features.
        this.features = features != null ? Collections.unmodifiableSet(EnumSet.copyOf(features)) : Collections.emptySet();
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getAllowedIp() {
        return allowedIp;
    }

    public String getAllowedNetwork() {
        return allowedNetwork;
    }

    public boolean isIpRestrictionEnabled() {
        return ipRestrictionEnabled;
    }

    public long getOfflineGraceUntil() {
        return offlineGraceUntil;
    }

    public long getLastValidatedAt() {
        return lastValidatedAt;
    }

    public long getServerTime() {
        return serverTime;
    }

    public Set<Feature> getFeatures() {
        return features;
    }

    /**
     * Returns false for null, because neither EnumSet nor the empty set contains null.
     */
    public boolean hasFeature(Feature feature) {
        return features.contains(feature);
    }

    /**
     * Checks if the license has passed its expiration time.
     *
     * @return boolean True if expired.
     */
    public boolean isExpired() {
        return isExpired(System.currentTimeMillis());
    }

    /**
     * Checks if the license has passed its expiration time relative to a time.
     *
     * @param timeNow Millis to check against.
     * @return boolean True if expired.
     */
    public boolean isExpired(long timeNow) {
        // The boundary counts as expired: timeNow == expiresAt returns true. An expiresAt of 0,
        // the fromJson default, is expired for any positive time.
        return timeNow >= expiresAt;
    }

    /**
     * Checks if the offline grace allowance has expired.
     *
     * @param timeNow Millis to check against.
     * @return boolean True if offline grace is expired.
     */
    public boolean isOfflineGraceExpired(long timeNow) {
        // Same boundary rule as isExpired. An offlineGraceUntil of 0 means no grace for any
        // positive time.
        return timeNow >= offlineGraceUntil;
    }

    /**
     * Gets remaining license duration in milliseconds.
     *
     * @param timeNow Millis reference.
     * @return remaining duration ms. 0 if already expired.
     */
    public long getRemainingMillis(long timeNow) {
        // Clamped so a past expiry gives 0, never a negative duration.
        return Math.max(0, expiresAt - timeNow);
    }

    /**
     * Gets remaining offline grace duration in milliseconds from a reference time.
     *
     * @param timeNow Millis reference.
     * @return remaining grace duration ms. 0 if already expired.
     */
    public long getRemainingOfflineGraceMillis(long timeNow) {
        return Math.max(0, offlineGraceUntil - timeNow);
    }

    /**
     * Formats remaining license duration in a human-readable format (Xd Yh, Xh Ym, or Xm Ys).
     *
     * @return formatted string.
     */
    public String getRemainingDurationFormatted() {
        return getFormattedRemainingTime(System.currentTimeMillis());
    }

    /**
     * Formats remaining offline grace in a human-readable format (Xh Ym).
     *
     * @return formatted string.
     */
    public String getOfflineGraceFormatted() {
        return getFormattedOfflineGrace(System.currentTimeMillis());
    }

    /**
     * Example: 90061000 ms is 90061 s, which gives "1d 1h". 3661000 ms gives "1h 1m" and 61000 ms
     * gives "1m 1s". Under one second left, for example 500 ms, shows "0m 0s", not EXPIRED.
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String formatRemainingTime(long remainingMs) {
        if (remainingMs <= 0) {
            return "EXPIRED";
        }
        long totalSeconds = remainingMs / 1000L;
        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;

        if (days > 0) {
            return String.format(Locale.US, "%dd %dh", days, hours);
        } else if (hours > 0) {
            return String.format(Locale.US, "%dh %dm", hours, minutes);
        } else {
            long seconds = totalSeconds % 60;
            return String.format(Locale.US, "%dm %ds", minutes, seconds);
        }
    }

    /**
     * Uses the isExpired cut-off, so a license at exactly expiresAt shows EXPIRED.
     */
    public String getFormattedRemainingTime(long timeNow) {
        if (isExpired(timeNow)) {
            return "EXPIRED";
        }
        return formatRemainingTime(getRemainingMillis(timeNow));
    }

    public String getFormattedOfflineGrace(long timeNow) {
        if (isOfflineGraceExpired(timeNow)) {
            return "GRACE EXPIRED";
        }
        long remainingMs = getRemainingOfflineGraceMillis(timeNow);
        // Hours are not folded into days. Two days of grace shows "48h 0m remaining", and 5400000
        // ms shows "1h 30m remaining".
        long totalSeconds = remainingMs / 1000L;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        return String.format(Locale.US, "%dh %dm remaining", hours, minutes);
    }

    /**
     * Converts this DTO to a compact JSON representation.
     *
     * @return JSONObject representation.
     */
    public JSONObject toJson() {
        // Keys must match the names read in fromJson. If any put throws, an empty object is
        // returned, which fromJson reads back as an all-default license with status EXPIRED.
        try {
            JSONObject json = new JSONObject();
            json.put("licenseId", licenseId);
            json.put("installationId", installationId);
            json.put("userName", userName);
            json.put("deviceName", deviceName);
            json.put("status", status.name());
            json.put("createdAt", createdAt);
            json.put("expiresAt", expiresAt);
            json.put("allowedIp", allowedIp);
            json.put("allowedNetwork", allowedNetwork);
            json.put("ipRestrictionEnabled", ipRestrictionEnabled);
            json.put("offlineGraceUntil", offlineGraceUntil);
            json.put("lastValidatedAt", lastValidatedAt);
            json.put("serverTime", serverTime);
            
            // Features are stored by enum name. Renaming a Feature constant drops it from cached
            // licenses on the next read.
            JSONArray featuresArr = new JSONArray();
            for (Feature f : features) {
                featuresArr.put(f.name());
            }
            json.put("features", featuresArr);
            
            return json;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Safely rebuilds a License instance from cached JSON.
     *
     * @param json Cached JSON payload.
     * @return rebuilt License or null if parse failed.
     */
    public static License fromJson(JSONObject json) {
        if (json == null) return null;
        try {
            String licenseId = json.optString("licenseId", "");
            String installationId = json.optString("installationId", "");
            String userName = json.optString("userName", "");
            String deviceName = json.optString("deviceName", "");
            LicenseStatus status = LicenseStatus.EXPIRED;
            try {
                // An unknown or renamed status name keeps the EXPIRED default instead of failing
                // the whole parse.
                status = LicenseStatus.valueOf(json.optString("status", LicenseStatus.EXPIRED.name()));
            } catch (Exception ignored) {}
            
            // Missing numeric fields become 0, which makes the expiry and grace checks true for
            // any positive time.
            long createdAt = json.optLong("createdAt", 0L);
            long expiresAt = json.optLong("expiresAt", 0L);
            String allowedIp = json.optString("allowedIp", "");
            String allowedNetwork = json.optString("allowedNetwork", "");
            boolean ipRestrictionEnabled = json.optBoolean("ipRestrictionEnabled", false);
            long offlineGraceUntil = json.optLong("offlineGraceUntil", 0L);
            long lastValidatedAt = json.optLong("lastValidatedAt", 0L);
            long serverTime = json.optLong("serverTime", 0L);

            // An EnumSet is passed so the constructor's copyOf also works when no feature parses.
            Set<Feature> features = EnumSet.noneOf(Feature.class);
            JSONArray featuresArr = json.optJSONArray("features");
            if (featuresArr != null) {
                for (int i = 0; i < featuresArr.length(); i++) {
                    try {
                        // Each entry is parsed on its own, so one unknown name is skipped without
                        // losing the license.
                        features.add(Feature.valueOf(featuresArr.getString(i)));
                    } catch (Exception ignored) {
                    }
                }
            }

            return new License(licenseId, installationId, userName, deviceName, status, createdAt, expiresAt,
                    allowedIp, allowedNetwork, ipRestrictionEnabled, offlineGraceUntil, lastValidatedAt, serverTime, features);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Helper to parse JSON string directly into a License.
     *
     * @param jsonStr JSON string.
     * @return rebuilt License or null if parse failed.
     */
    public static License fromJsonString(String jsonStr) {
        // A null or blank string returns null without invoking the JSON parser.
        if (jsonStr == null || jsonStr.trim().isEmpty()) return null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            return fromJson(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
