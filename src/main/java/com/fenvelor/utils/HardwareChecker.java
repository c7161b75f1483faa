/*
 * Builds a one-off report of Bluetooth capability by getting the adapter from the BluetoothManager
 * system service and combining its state with PackageManager feature flags. With no adapter, every
 * flag comes out false. Peripheral support is derived from two of the other flags rather than
 * queried.
 */
package com.fenvelor.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads what this device's Bluetooth hardware offers, from the PackageManager features and the
 * adapter.
 */
public final class HardwareChecker {

    public static final class HardwareReport {
        public boolean hasBluetooth;
        public boolean isBluetoothEnabled;
        public boolean hasBle;
        public boolean isPeripheralModeSupported;
        public boolean isMultipleAdvertisementSupported;
        public boolean hasClassicBluetooth;
    }

    private HardwareChecker() {
    }

    public static HardwareReport checkHardware(Context context) {
        HardwareReport report = new HardwareReport();
        PackageManager pm = context.getPackageManager();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing system service is treated like a missing adapter, so the report is all false.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;

        report.hasBluetooth = adapter != null;
        report.hasClassicBluetooth = adapter != null && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        report.hasBle = adapter != null && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        report.isBluetoothEnabled = adapter != null && adapter.isEnabled();
        report.isMultipleAdvertisementSupported = adapter != null && adapter.isMultipleAdvertisementSupported();
        // This is derived, not asked of the adapter: a device with BLE but without multiple
        // advertisement reports false here.
        report.isPeripheralModeSupported = report.hasBle && report.isMultipleAdvertisementSupported;
        return report;
    }
}
