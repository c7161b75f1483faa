/*
 * Broadcasts a connectable BLE advertisement that carries one service UUID and the adapter's name,
 * so centrals can find the phone. startAdvertising first stops any earlier advertisement, then
 * looks up the adapter and its LE advertiser, renames the adapter and starts advertising. The
 * advertising flag is set as soon as the start call returns. stopAdvertising clears it, and so
 * does the callback's failure report. The advertiser and the flag are read and written under this
 * object's monitor, including inside the callback.
 */
package com.fenvelor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.fenvelor.utils.AppLogger;

import java.util.UUID;

/**
 * Advertises the scale's GATT service so that POS terminals can find and connect to it.
 */
public class BleAdvertiserManager {
    private static final String TAG = "BleAdvertiserManager";

    private final Context context;
    private BluetoothLeAdvertiser advertiser;
    private boolean advertising = false;

    public BleAdvertiserManager(Context context) {
        // The application context is kept, so the manager does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts connectable advertising with the service UUID, under the given name as the adapter's
     * device name. False when there is no LE advertiser.
     */
    @SuppressLint("MissingPermission")
    public synchronized boolean startAdvertising(UUID serviceUuid, String name) {
        // Each start begins from a clean state, so calling it twice never leaves a second
        // advertisement running under the same callback.
        stopAdvertising();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            AppLogger.e(TAG, "Cannot advertise: Bluetooth is off or missing.");
            return false;
        }
        try {
            advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                AppLogger.e(TAG, "Cannot advertise: no BLE advertiser on this device.");
                return false;
            }
            // setName renames the Bluetooth adapter itself, not only this advertisement, and
            // setIncludeDeviceName below puts that name into the packet.
            adapter.setName(name);
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(true)
                    .build();
            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addServiceUuid(new ParcelUuid(serviceUuid))
                    .build();
            // The stack reports the outcome later through advertiseCallback; the flag is set now
            // and is undone in onStartFailure if the start is rejected.
            advertiser.startAdvertising(settings, data, advertiseCallback);
            advertising = true;
            AppLogger.i(TAG, "Advertising " + serviceUuid + " as " + name);
            return true;
        } catch (Exception e) {
            AppLogger.e(TAG, "startAdvertising failed: " + e.getMessage());
            advertiser = null;
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void stopAdvertising() {
        if (advertiser != null) {
            try {
                // Passing the same callback instance that started the advertisement tells the
                // stack which one to end; errors are ignored because the advertiser is dropped
                // either way.
                advertiser.stopAdvertising(advertiseCallback);
            } catch (Exception ignored) {}
            advertiser = null;
        }
        advertising = false;
    }

    public synchronized boolean isAdvertising() {
        return advertising;
    }

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            AppLogger.i(TAG, "BLE advertising started");
        }

        @Override
        public void onStartFailure(int errorCode) {
            // The callback locks the outer instance, because it may run while startAdvertising or
            // stopAdvertising holds that monitor on another thread.
            synchronized (BleAdvertiserManager.this) {
                advertising = false;
            }
            AppLogger.e(TAG, "BLE advertising failed with code " + errorCode);
        }
    };
}
