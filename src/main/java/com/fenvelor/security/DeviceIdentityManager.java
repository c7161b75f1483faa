package com.fenvelor.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Keeps a persistent random installation identifier for this app install.
 */
public class DeviceIdentityManager {

    private static final String PREF_NAME = "vs_device_identity_prefs";
    private static final String KEY_INSTALLATION_ID = "vs_installation_id";
    private static final String KEY_FIRST_INSTALLED_AT = "vs_first_installed_at";

    /**
     * One instance per process, created on first use.
     */
    private static DeviceIdentityManager sInstance;
    private final SharedPreferences prefs;
    private String cachedInstallationId;

    public static synchronized DeviceIdentityManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so a passed Activity is not retained by the static
            // instance.
            sInstance = new DeviceIdentityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DeviceIdentityManager(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Loading eagerly means a first launch writes the new ID during construction.
        this.cachedInstallationId = loadOrGenerateInstallationId();
    }

    /**
     * Generates a randomized ID in the format: VS-XXXXXXXX-XXXX-XXXX
     * (e.g. "VS-A1B2C3D4-E5F6-0718")
     */
    public static String generateRandomInstallationId() {
        // Generate a high entropy SecureRandom ID.
        SecureRandom random = new SecureRandom();
        // The 8 bytes are written as 16 hex digits grouped 8-4-4 after "VS-".
        byte[] bytes = new byte[8]; // 8 bytes = 16 hex characters
        random.nextBytes(bytes);

        StringBuilder id = new StringBuilder("VS-");
        for (int i = 0; i < 4; i++) {
            // A negative byte still formats as two unsigned digits, so -1 gives "FF".
            id.append(String.format(Locale.US, "%02X", bytes[i]));
        }
        id.append("-");
        for (int i = 4; i < 6; i++) {
            id.append(String.format(Locale.US, "%02X", bytes[i]));
        }
        id.append("-");
        for (int i = 6; i < 8; i++) {
            id.append(String.format(Locale.US, "%02X", bytes[i]));
        }
        return id.toString();
    }

    /**
     * Retrieves the saved Installation ID or generates a new one if this is the first launch.
     */
    private synchronized String loadOrGenerateInstallationId() {
        String savedId = prefs.getString(KEY_INSTALLATION_ID, null);
        // A blank stored value is treated as absent and replaced.
        if (savedId != null && !savedId.trim().isEmpty()) {
            return savedId;
        }

        // First install/launch! Create distinct identifier
        String generated = generateRandomInstallationId();
        // The first-installed time is written only together with a newly generated ID.
        prefs.edit()
                .putString(KEY_INSTALLATION_ID, generated)
                .putLong(KEY_FIRST_INSTALLED_AT, System.currentTimeMillis())
                .apply();
        return generated;
    }

    /**
     * Gets the cached or generated installation ID.
     */
    public synchronized String getInstallationId() {
        if (cachedInstallationId == null) {
            cachedInstallationId = loadOrGenerateInstallationId();
        }
        return cachedInstallationId;
    }

    /**
     * Gets the timestamp when the installation ID was first generated and stored.
     */
    public long getFirstInstalledAt() {
        // If nothing is stored, this returns the current time, which differs on each call.
        return prefs.getLong(KEY_FIRST_INSTALLED_AT, System.currentTimeMillis());
    }

    /**
     * Set up explicit info for testing / replicating client states.
     */
    public synchronized void setExplicitInstallationIdForTesting(String customId) {
        cachedInstallationId = customId;
        // A null customId clears the stored ID, so the next getInstallationId generates a new one.
        // The first-installed time is left unchanged.
        prefs.edit().putString(KEY_INSTALLATION_ID, customId).apply();
    }
}
