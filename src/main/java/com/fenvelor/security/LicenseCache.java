package com.fenvelor.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Manages persistence of the cached license.
 * Employs an elapsed realtime clock so local expiration checks resist wall clock rollback.
 */
public class LicenseCache {
    /**
     * clearLicense clears the whole preference file, so any key added here is wiped as well.
     */
    private static final String PREF_NAME = "vs_license_cache_prefs";
    private static final String KEY_LICENSE_JSON = "vs_cached_license_json";
    private static final String KEY_SERVER_TIME_AT_VAL = "vs_server_time_at_val";
    private static final String KEY_ELAPSED_AT_VAL = "vs_elapsed_at_val";
    private static final String KEY_LAST_ONLINE_CHECK = "vs_last_online_check";

    private final SharedPreferences prefs;

    public LicenseCache(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves a validated license and synchronizes local clock baselines.
     *
     * @param license    validated license.
     * @param serverTime current server time in milliseconds (if not positive, local clock is treated as truth).
     */
    public synchronized void saveLicense(License license, long serverTime) {
        if (license == null) {
            clearLicense();
            return;
        }
        // The elapsed reading and the server time form one baseline and are written in the same
        // edit, so they always stay paired.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // If the server time is not positive, the wall clock becomes the baseline, and that
        // baseline moves with any change to the device clock.
        long actualServerTime = serverTime > 0 ? serverTime : System.currentTimeMillis();
        
        // apply updates the in-memory preferences at once and writes to disk later, so getLicense
        // sees the new values immediately.
        prefs.edit()
                .putString(KEY_LICENSE_JSON, license.toJson().toString())
                .putLong(KEY_SERVER_TIME_AT_VAL, actualServerTime)
                .putLong(KEY_ELAPSED_AT_VAL, elapsedRealtime)
                .putLong(KEY_LAST_ONLINE_CHECK, System.currentTimeMillis())
                .apply();
    }

    /**
     * Loads cached license JSON properties.
     *
     * @return cached License object or null.
     */
    public synchronized License getLicense() {
        String jsonStr = prefs.getString(KEY_LICENSE_JSON, null);
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return null;
        }
        return License.fromJsonString(jsonStr);
    }

    /**
     * Clears cached license keys.
     */
    public synchronized void clearLicense() {
        prefs.edit().clear().apply();
    }

    /**
     * Calculates a tamper-resistant authoritative time reference.
     * Adds the elapsedRealtime difference since the last save to the saved server time.
     *
     * @return current calculated timestamp.
     */
    public synchronized long getAuthoritativeTime() {
        long serverTimeAtSave = prefs.getLong(KEY_SERVER_TIME_AT_VAL, 0L);
        long elapsedAtSave = prefs.getLong(KEY_ELAPSED_AT_VAL, 0L);
        long elapsedRealtime = SystemClock.elapsedRealtime();

        // elapsedRealtime restarts at boot, so after a reboot it can be below the saved value and
        // the wall clock is used. Example: server 1000000 saved at elapsed 5000, now elapsed
        // 65000, gives 1060000.
        if (serverTimeAtSave > 0 && elapsedAtSave > 0 && elapsedRealtime >= elapsedAtSave) {
            long elapsedSinceSave = elapsedRealtime - elapsedAtSave;
            return serverTimeAtSave + elapsedSinceSave;
        }
        // Fallback to standard system time if baseline missing or elapsed clock is behind the baseline
        return System.currentTimeMillis();
    }

    /**
     * Returns time of the last successful online validation check.
     */
    public synchronized long getLastOnlineCheckTime() {
        return prefs.getLong(KEY_LAST_ONLINE_CHECK, 0L);
    }
}
