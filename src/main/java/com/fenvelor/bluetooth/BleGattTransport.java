/*
 * Connects to one BLE peripheral as a GATT client, finds a configured service and characteristic,
 * turns on notifications for it, and exposes writes and incoming notifications through the
 * BluetoothTransport interface. connect tears down any earlier link and opens a new one.
 * gattCallback then drives the rest: a link-up starts service discovery, discovery looks up the
 * characteristic and writes its CCCD, and the MTU request follows either at once or from
 * onDescriptorWrite. currentState, bluetoothGatt and targetCharacteristic are shared between the
 * synchronized public methods and the unsynchronized GATT callbacks. Every listener call is posted
 * to the main looper, so it arrives after the state field has already changed.
 */
package com.fenvelor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.PermissionUtils;

import java.util.UUID;

/**
 * BLE GATT Client Transport.
 * Implements standard GATT Service Discovery, dynamic service/char UUID mapping,
 * characteristic write property checking (Response vs. No Response),
 * and enables characteristic notifications.
 */
public class BleGattTransport implements BluetoothTransport {
    private static final String TAG = "BleGattTransport";
    /**
     * Client Characteristic Configuration Descriptor; writing ENABLE_NOTIFICATION_VALUE to it
     * makes the peripheral send notifications for the characteristic.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Every TransportCallback call is posted through this handler, so listeners run on the main
     * thread whichever thread raised the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null from connectGatt until disconnect, which clears it before closing.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only in onServicesDiscovered; while it is null, isConnected is false and sendData
     * refuses to write.
     */
    private BluetoothGattCharacteristic targetCharacteristic;
    private TransportCallback callback;

    private UUID serviceUuid;
    private UUID characteristicUuid;

    private TransportState currentState = TransportState.DISCONNECTED;
    private String connectedDeviceName = "";
    private String connectedDeviceAddress = "";

    /**
     * The adapter falls back to the default adapter when the system service is missing, and can
     * still be null, which connect checks.
     */
    public BleGattTransport(Context context, String serviceUuidStr, String charUuidStr) {
        this.context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        
        setUuids(serviceUuidStr, charUuidStr);
    }

    /**
     * Each string is parsed on its own, and a null or malformed value falls back to the matching
     * SettingsRepository default. For example, "abc" throws, so the default is used. New values
     * take effect at the next service discovery, since the lookup happens there.
     */
    public void setUuids(String serviceUuidStr, String charUuidStr) {
        try {
            this.serviceUuid = UUID.fromString(serviceUuidStr);
        } catch (Exception e) {
            this.serviceUuid = UUID.fromString(SettingsRepository.DEFAULT_BLE_SERVICE_UUID);
        }
        try {
            this.characteristicUuid = UUID.fromString(charUuidStr);
        } catch (Exception e) {
            this.characteristicUuid = UUID.fromString(SettingsRepository.DEFAULT_BLE_CHAR_UUID);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public synchronized void connect(String address) {
        // Early failures call notifyError without touching any existing connection; they only set
        // ERROR and post onError followed by onStateChanged.
        if (!PermissionUtils.hasBluetoothPermissions(context)) {
            notifyError("Bluetooth permissions not granted.");
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            notifyError("Bluetooth is disabled. Please enable Bluetooth.");
            return;
        }

        // Always runs, so listeners receive DISCONNECTED before CONNECTING, even if nothing was
        // connected.
        disconnect();
        updateState(TransportState.CONNECTING, "Connecting to " + address + "...");

        AppLogger.i(TAG, "Initiating BLE GATT connection to " + address);
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            this.connectedDeviceAddress = address;
            // The name falls back to "Unknown Device" when the device reports none.
            this.connectedDeviceName = device.getName() != null ? device.getName() : "Unknown Device";

            // autoConnect false asks for a direct attempt, and TRANSPORT_LE forces LE. The outcome
            // arrives through gattCallback, not through a return value.
            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            AppLogger.e(TAG, "Connection failed: " + e.getMessage());
            updateState(TransportState.ERROR, "Connection exception: " + e.getMessage());
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public synchronized void disconnect() {
        if (bluetoothGatt != null) {
            // Cleared first: a stack that reports the disconnection at once re-enters here.
            BluetoothGatt gatt = bluetoothGatt;
            bluetoothGatt = null;
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Exception ignored) {}
        }
        // Clearing this makes isConnected false, so sendData refuses from here on.
        targetCharacteristic = null;
        updateState(TransportState.DISCONNECTED, "Disconnected");
    }

    @Override
    public boolean isConnected() {
        // True only after discovery has found the characteristic and posted CONNECTED; CONNECTING
        // and ERROR both give false.
        return currentState == TransportState.CONNECTED && targetCharacteristic != null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public synchronized void sendData(byte[] data, SendResultCallback sendCallback) {
        // Not-connected is checked before empty data. These failures go only to sendCallback, not
        // to the listener.
        if (!isConnected()) {
            if (sendCallback != null) sendCallback.onResult(false, "Scale is not connected.");
            return;
        }
        if (data == null || data.length == 0) {
            if (sendCallback != null) sendCallback.onResult(false, "Cannot send empty data.");
            return;
        }

        try {
            int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            // Write-without-response is preferred whenever the characteristic advertises it. For
            // example, a characteristic with both WRITE and WRITE_NO_RESPONSE gets no-response
            // writes. Otherwise the default acknowledged write is used, and its acknowledgment is
            // only logged in onCharacteristicWrite.
            if ((targetCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            }
            targetCharacteristic.setWriteType(writeType);

            boolean initiated;
            // From API 33 the value is passed with the call and a status code comes back; older
            // levels store the value on the characteristic and return a boolean.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+ Write method
                int status = bluetoothGatt.writeCharacteristic(targetCharacteristic, data, writeType);
                initiated = (status == BluetoothStatusCodes.SUCCESS);
            } else {
                // Legacy write pattern
                targetCharacteristic.setValue(data);
                initiated = bluetoothGatt.writeCharacteristic(targetCharacteristic);
            }

            // Success here means the write was queued by the stack, not delivered. sendCallback
            // runs at once on the caller's thread, while onDataSent is posted to the main thread.
            if (initiated) {
                // The text form decodes the bytes with the platform default charset; the raw bytes
                // are logged as well.
                AppLogger.logTx(AppLogger.TransportType.BLE, new String(data), data);
                if (sendCallback != null) sendCallback.onResult(true, null);
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataSent(data, true));
                }
            } else {
                AppLogger.w(TAG, "Write characteristic initiation failed");
                if (sendCallback != null) sendCallback.onResult(false, "GATT write failed to initiate.");
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataSent(data, false));
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "sendData exception: " + e.getMessage());
            if (sendCallback != null) sendCallback.onResult(false, "Send exception: " + e.getMessage());
        }
    }

    @Override
    public TransportState getState() {
        return currentState;
    }

    @Override
    public void setCallback(TransportCallback cb) {
        this.callback = cb;
    }

    @Override
    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    @Override
    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    @Override
    public String getTransportTypeName() {
        return "BLE GATT Client";
    }

    /**
     * The field changes at once on the calling thread; the listener learns of it later on the main
     * thread.
     */
    private void updateState(TransportState newState, String status) {
        this.currentState = newState;
        if (callback != null) {
            mainHandler.post(() -> callback.onStateChanged(newState, status));
        }
    }

    /**
     * onError and onStateChanged run in one posted task, so they arrive together and in that
     * order.
     */
    private void notifyError(String error) {
        this.currentState = TransportState.ERROR;
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onError(error);
                callback.onStateChanged(TransportState.ERROR, error);
            });
        }
    }

    /**
     * The stack calls these methods for the gatt opened in connect. They are not synchronized with
     * the public methods.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                AppLogger.i(TAG, "GATT connected. Discovering services...");
                // The state stays CONNECTING after link-up; CONNECTED is posted only once
                // discovery finds the characteristic.
                updateState(TransportState.CONNECTING, "Connected. Discovering services...");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AppLogger.w(TAG, "GATT disconnected (status: " + status + ")");
                updateState(TransportState.DISCONNECTED, "Disconnected from peripheral");
                // Closes the gatt if connect has not already cleared it. Because DISCONNECTED was
                // posted just above and disconnect posts it again, listeners can receive it twice.
                disconnect();
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the gatt stays open and the state becomes ERROR.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                updateState(TransportState.ERROR, "Service discovery failed with status " + status);
                return;
            }

            // Look up target services & characteristics matching our configured scale profile UUIDs
            BluetoothGattService targetService = gatt.getService(serviceUuid);
            if (targetService == null) {
                AppLogger.e(TAG, "Required GATT Service " + serviceUuid + " not found!");
                updateState(TransportState.ERROR, "Required GATT Service UUID not found on device.");
                return;
            }

            // The characteristic is looked up only inside the configured service.
            targetCharacteristic = targetService.getCharacteristic(characteristicUuid);
            if (targetCharacteristic == null) {
                AppLogger.e(TAG, "Required Characteristic " + characteristicUuid + " not found!");
                updateState(TransportState.ERROR, "Device connected, but the required GATT characteristic was not found.");
                return;
            }

            AppLogger.i(TAG, "GATT Service and Characteristic found successfully!");

            // Enable characteristic notifications if it supports it (PROPERTY_NOTIFY)
            int props = targetCharacteristic.getProperties();
            boolean descriptorPending = false;
            // Without PROPERTY_NOTIFY no notifications are set up. If the CCCD is missing,
            // notifications are enabled only on the local side.
            if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                gatt.setCharacteristicNotification(targetCharacteristic, true);
                BluetoothGattDescriptor cccd = targetCharacteristic.getDescriptor(CCCD_UUID);
                if (cccd != null) {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // True when the stack queued the write. This decides whether the MTU request
                    // is made here or from onDescriptorWrite.
                    descriptorPending = gatt.writeDescriptor(cccd);
                }
            }

            // Request a 512-byte MTU. The stack runs one operation at a time, so while the CCCD
            // write is pending the request waits for onDescriptorWrite.
            if (!descriptorPending) gatt.requestMtu(512);
            // CONNECTED is posted before the CCCD write and MTU exchange finish, so sendData may
            // run while they are still outstanding.
            updateState(TransportState.CONNECTED, "Connected: " + connectedDeviceName);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Requests the MTU whatever the status. The CCCD is the only descriptor written here,
            // so this runs at most once per discovery.
            gatt.requestMtu(512);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Empty or null values are dropped. Only the target characteristic has notifications
            // enabled, so its notifications are the ones expected here.
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                AppLogger.logRx(AppLogger.TransportType.BLE, new String(data), data);
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataReceived(data));
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the outcome; sendData has already reported its result when the write was
            // queued.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                AppLogger.d(TAG, "Characteristic write acknowledged by remote device");
            } else {
                AppLogger.w(TAG, "Characteristic write failed with GATT status " + status);
            }
        }
    };
}
