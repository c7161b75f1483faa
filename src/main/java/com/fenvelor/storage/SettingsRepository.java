/*
 * Wraps one private SharedPreferences file with typed getters and setters for connection, BLE
 * GATT, classic SPP, transmission, weight-range and protocol settings. Each getter returns a fixed
 * default when its key has never been written, so a fresh install works without any setup. Each
 * setter saves through apply(), which updates the in-memory values at once and writes to disk in
 * the background, so a read right after a set sees the new value. The protocol configuration is
 * kept as a single JSON string and converted through ProtocolConfig.
 */
package com.fenvelor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvelor.protocol.ProtocolConfig;

/**
 * Central repository for persisting and retrieving application settings.
 */
public class SettingsRepository {

    /**
     * Every instance reads this one file, so repositories created separately by different screens
     * share one set of values.
     */
    private static final String PREF_NAME = "virtual_scale_preferences";

    /**
     * Keys are public so other code can use the same preference names. Each key must always be
     * read and written with one type, because SharedPreferences throws ClassCastException when a
     * stored value is read with a getter of another type.
     */
    public static final String KEY_CONNECTION_MODE = "pref_connection_mode";
    public static final String KEY_DEVICE_ROLE = "pref_device_role";
    public static final String KEY_AUTO_RECONNECT = "pref_auto_reconnect";
    public static final String KEY_CONNECTION_TIMEOUT = "pref_conn_timeout";
    public static final String KEY_DEVICE_ALLOW_FILTER = "pref_device_allow_filter";

    public static final String KEY_TARGET_DEVICE_NAME = "pref_target_name";
    public static final String KEY_TARGET_DEVICE_ADDR = "pref_target_addr";

    // BLE-specific GATT targets
    public static final String KEY_BLE_SERVICE_UUID = "pref_ble_service_uuid";
    public static final String KEY_BLE_CHAR_UUID = "pref_ble_char_uuid";
    public static final String KEY_BLE_READ_ENABLED = "pref_ble_read";
    public static final String KEY_BLE_WRITE_ENABLED = "pref_ble_write";
    public static final String KEY_BLE_NOTIFY_ENABLED = "pref_ble_notify";
    public static final String KEY_BLE_ADV_ENABLED = "pref_ble_adv";

    /**
     * These defaults are used only when no UUID has been saved. The strings are handed back as
     * they are and are not parsed or checked here.
     */
    public static final String DEFAULT_BLE_SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
    public static final String DEFAULT_BLE_CHAR_UUID = "0000FFF1-0000-1000-8000-00805F9B34FB";

    // Classic SPP-specific targets
    public static final String KEY_SPP_UUID = "pref_spp_uuid";
    public static final String KEY_SPP_ENCODING = "pref_spp_encoding";
    public static final String DEFAULT_SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    public static final String KEY_TRANS_MODE = "pref_trans_mode";
    public static final String KEY_TRANS_INTERVAL = "pref_trans_interval";
    public static final String KEY_SEND_ON_BUTTON = "pref_send_on_btn";
    public static final String KEY_SEND_ON_REQUEST = "pref_send_on_req";
    public static final String KEY_PREFER_NET = "pref_prefer_net";
    public static final String KEY_PROTOCOL_CONFIG_JSON = "pref_protocol_config_json";

    public static final String KEY_WEIGHT_MIN = "pref_weight_min";
    public static final String KEY_WEIGHT_MAX = "pref_weight_max";
    public static final String KEY_WEIGHT_PRECISION = "pref_weight_precision";
    public static final String KEY_DEFAULT_UNIT = "pref_default_unit";
    public static final String KEY_ALLOW_NEGATIVE = "pref_allow_neg";

    private final SharedPreferences prefs;

    public SettingsRepository(Context context) {
        // Using the application context means the repository does not keep an activity alive, even
        // if the repository outlives the activity that created it.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // --- Connection Preferences ---
    public String getConnectionMode() {
        // Modes and roles are free-form strings, and nothing here checks that a stored value is
        // one the rest of the app understands.
        return prefs.getString(KEY_CONNECTION_MODE, "BLE");
    }

    public void setConnectionMode(String mode) {
        prefs.edit().putString(KEY_CONNECTION_MODE, mode).apply();
    }

    public String getDeviceRole() {
        return prefs.getString(KEY_DEVICE_ROLE, "SERVER");
    }

    public void setDeviceRole(String role) {
        prefs.edit().putString(KEY_DEVICE_ROLE, role).apply();
    }

    public boolean isAutoReconnect() {
        return prefs.getBoolean(KEY_AUTO_RECONNECT, false);
    }

    public void setAutoReconnect(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUTO_RECONNECT, enabled).apply();
    }

    public int getConnectionTimeout() {
        // Defaults to 10, which is seconds going by the setter's parameter name.
        return prefs.getInt(KEY_CONNECTION_TIMEOUT, 10);
    }

    public void setConnectionTimeout(int timeoutSeconds) {
        prefs.edit().putInt(KEY_CONNECTION_TIMEOUT, timeoutSeconds).apply();
    }

    public String getDeviceAllowFilter() {
        // An empty string is the default for the filter and the target fields, so callers must
        // treat an empty value as not set.
        return prefs.getString(KEY_DEVICE_ALLOW_FILTER, "");
    }

    public void setDeviceAllowFilter(String filter) {
        prefs.edit().putString(KEY_DEVICE_ALLOW_FILTER, filter).apply();
    }

    // --- Target Device Persistence ---
    public String getTargetDeviceName() {
        return prefs.getString(KEY_TARGET_DEVICE_NAME, "");
    }

    public void setTargetDeviceName(String name) {
        prefs.edit().putString(KEY_TARGET_DEVICE_NAME, name).apply();
    }

    public String getTargetDeviceAddress() {
        return prefs.getString(KEY_TARGET_DEVICE_ADDR, "");
    }

    public void setTargetDeviceAddress(String address) {
        prefs.edit().putString(KEY_TARGET_DEVICE_ADDR, address).apply();
    }

    // --- BLE Preferences ---
    public String getBleServiceUuid() {
        return prefs.getString(KEY_BLE_SERVICE_UUID, DEFAULT_BLE_SERVICE_UUID);
    }

    public void setBleServiceUuid(String uuid) {
        prefs.edit().putString(KEY_BLE_SERVICE_UUID, uuid).apply();
    }

    public String getBleCharacteristicUuid() {
        return prefs.getString(KEY_BLE_CHAR_UUID, DEFAULT_BLE_CHAR_UUID);
    }

    public void setBleCharacteristicUuid(String uuid) {
        prefs.edit().putString(KEY_BLE_CHAR_UUID, uuid).apply();
    }

    public boolean isBleReadEnabled() {
        // All four BLE capability flags default to true, so read, write, notify and advertising
        // stay on until they are turned off.
        return prefs.getBoolean(KEY_BLE_READ_ENABLED, true);
    }

    public void setBleReadEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BLE_READ_ENABLED, enabled).apply();
    }

    public boolean isBleWriteEnabled() {
        return prefs.getBoolean(KEY_BLE_WRITE_ENABLED, true);
    }

    public void setBleWriteEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BLE_WRITE_ENABLED, enabled).apply();
    }

    public boolean isBleNotifyEnabled() {
        return prefs.getBoolean(KEY_BLE_NOTIFY_ENABLED, true);
    }

    public void setBleNotifyEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BLE_NOTIFY_ENABLED, enabled).apply();
    }

    public boolean isBleAdvEnabled() {
        return prefs.getBoolean(KEY_BLE_ADV_ENABLED, true);
    }

    public void setBleAdvEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_BLE_ADV_ENABLED, enabled).apply();
    }

    // --- Classic SPP Preferences ---
    public String getSppUuid() {
        return prefs.getString(KEY_SPP_UUID, DEFAULT_SPP_UUID);
    }

    public void setSppUuid(String uuid) {
        prefs.edit().putString(KEY_SPP_UUID, uuid).apply();
    }

    public String getSppEncoding() {
        // Only the charset name is stored; it is kept as text and not checked against the charsets
        // the platform supports.
        return prefs.getString(KEY_SPP_ENCODING, "US-ASCII");
    }

    public void setSppEncoding(String encoding) {
        prefs.edit().putString(KEY_SPP_ENCODING, encoding).apply();
    }

    // --- Transmission Preferences ---
    public String getTransmissionMode() {
        return prefs.getString(KEY_TRANS_MODE, "REQUEST_RESPONSE");
    }

    public void setTransmissionMode(String mode) {
        prefs.edit().putString(KEY_TRANS_MODE, mode).apply();
    }

    public int getTransmissionInterval() {
        // Defaults to 500, which is milliseconds going by the setter's parameter name.
        return prefs.getInt(KEY_TRANS_INTERVAL, 500);
    }

    public void setTransmissionInterval(int ms) {
        prefs.edit().putInt(KEY_TRANS_INTERVAL, ms).apply();
    }

    public boolean isPreferNet() {
        return prefs.getBoolean(KEY_PREFER_NET, false);
    }

    public void setPreferNet(boolean preferNet) {
        prefs.edit().putBoolean(KEY_PREFER_NET, preferNet).apply();
    }

    public boolean isSendOnButton() {
        return prefs.getBoolean(KEY_SEND_ON_BUTTON, true);
    }

    public void setSendOnButton(boolean enabled) {
        prefs.edit().putBoolean(KEY_SEND_ON_BUTTON, enabled).apply();
    }

    public boolean isSendOnRequest() {
        return prefs.getBoolean(KEY_SEND_ON_REQUEST, true);
    }

    public void setSendOnRequest(boolean enabled) {
        prefs.edit().putBoolean(KEY_SEND_ON_REQUEST, enabled).apply();
    }

    // --- Weight Settings ---
    public float getMinWeight() {
        // Min and max are stored separately and nothing here keeps min below max. For example,
        // setMaxWeight(-1) with the default min of 0 is saved as given.
        return prefs.getFloat(KEY_WEIGHT_MIN, 0.000f);
    }

    public void setMinWeight(float val) {
        prefs.edit().putFloat(KEY_WEIGHT_MIN, val).apply();
    }

    public float getMaxWeight() {
        return prefs.getFloat(KEY_WEIGHT_MAX, 150.000f);
    }

    public void setMaxWeight(float val) {
        prefs.edit().putFloat(KEY_WEIGHT_MAX, val).apply();
    }

    public int getPrecision() {
        return prefs.getInt(KEY_WEIGHT_PRECISION, 3); // 3 decimals default
    }

    public void setPrecision(int precision) {
        prefs.edit().putInt(KEY_WEIGHT_PRECISION, precision).apply();
    }

    public String getDefaultUnit() {
        return prefs.getString(KEY_DEFAULT_UNIT, "kg");
    }

    public void setDefaultUnit(String unit) {
        prefs.edit().putString(KEY_DEFAULT_UNIT, unit).apply();
    }

    public boolean isAllowNegative() {
        return prefs.getBoolean(KEY_ALLOW_NEGATIVE, false);
    }

    public void setAllowNegative(boolean allow) {
        prefs.edit().putBoolean(KEY_ALLOW_NEGATIVE, allow).apply();
    }

    // --- Protocol Configuration ---
    public ProtocolConfig getProtocolConfig() {
        // The null default tells "never saved" apart from a saved value. createDefault is used
        // only when nothing is stored; a stored string goes straight to fromJson, with whatever
        // handling that has for bad JSON.
        String json = prefs.getString(KEY_PROTOCOL_CONFIG_JSON, null);
        if (json != null) {
            return ProtocolConfig.fromJson(json);
        }
        return ProtocolConfig.createDefault();
    }

    public void setProtocolConfig(ProtocolConfig config) {
        // A null config is ignored instead of clearing the stored JSON, so this method cannot
        // reset to defaults and the previous value stays.
        if (config != null) {
            prefs.edit().putString(KEY_PROTOCOL_CONFIG_JSON, config.toJson()).apply();
        }
    }
}
