/*
 * Runs one BLE GATT client session at a time for a diagnostics explorer. connect() opens an LE
 * link to an address, the callback starts service discovery once connected, and the discovered
 * services are wrapped as GattServiceModel objects that the caller passes back to read, write or
 * toggle notifications. The active BluetoothGatt handle, the connected device and the service list
 * are shared between the synchronized public methods and the stack's callback, and disconnect()
 * resets all three. Results, errors and state messages are never returned to the caller; they are
 * posted to the main looper and given to whichever listener is set when the post runs.
 */
package com.fenvelor.diagnostics;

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

import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.HexUtils;
import com.fenvelor.utils.PermissionUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Android GATT Manager.
 * Manages the connection to a remote BLE GATT Server and provides full interactions
 * for reading, writing, and enabling notifications on characteristics.
 */
public class GattExplorerManager {
    private static final String TAG = "GattExplorerManager";

    // Standard Client Characteristic Configuration UUID to enable notifications
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Application context taken in the constructor, so the manager keeps no Activity; it is used
     * for the permission check and for connectGatt.
     */
    private final Context context;
    /**
     * Null only when neither the system BluetoothManager nor the default-adapter lookup yields an
     * adapter; connect() then reports Bluetooth as disabled.
     */
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Set as soon as connectGatt returns and cleared only by disconnect(). Every operation checks
     * it first, and isConnected() reports it, so it reads as connected while the link is still
     * being set up.
     */
    private BluetoothGatt activeGatt;
    private BluetoothDevice connectedDevice;

    /**
     * Carries every listener delivery to the main looper, whatever thread the GATT callbacks
     * arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled only by a successful service discovery and emptied by disconnect(); findModel()
     * searches it to map callback UUIDs back to models.
     */
    private final List<GattServiceModel> discoveredServices = new ArrayList<>();

    private GattExplorerListener listener;

    /**
     * Every method is invoked on the main thread. onCharacteristicRead and onCharacteristicWritten
     * may get a null model when the UUID is not in the current discovered list.
     */
    public interface GattExplorerListener {
        void onConnectionStateChange(boolean isConnected, String message);
        void onServicesDiscovered(List<GattServiceModel> services);
        void onCharacteristicRead(GattCharacteristicModel characteristic, byte[] value);
        void onCharacteristicWritten(GattCharacteristicModel characteristic, boolean success);
        void onNotificationReceived(String characteristicUuid, byte[] value);
        void onError(String error);
    }

    public GattExplorerManager(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default-adapter lookup when the system service is missing; the result
        // can still be null.
        this.bluetoothAdapter = (manager != null) ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public void setListener(GattExplorerListener listener) {
        this.listener = listener;
    }

    public List<GattServiceModel> getDiscoveredServices() {
        // Returns a copy so callers cannot change the list the callback rebuilds; the model
        // objects inside are shared.
        return new ArrayList<>(discoveredServices);
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public boolean isConnected() {
        return activeGatt != null;
    }

    /**
     * Initiates connection to the target Bluetooth device.
     */
    public synchronized void connect(String deviceAddress) {
        // Both checks run before disconnect(), so a refused connect leaves any existing session
        // open.
        if (!PermissionUtils.hasBluetoothPermissions(context)) {
            notifyError("Bluetooth permissions not granted.");
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            notifyError("Bluetooth is disabled. Please enable Bluetooth.");
            return;
        }

        // Tears down any previous session first; that also posts a Disconnected state, so the
        // listener sees Disconnected before Connecting.
        disconnect();

        try {
            // getRemoteDevice throws for a malformed address; the catch below turns that into an
            // onError message.
            connectedDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
            notifyState(false, "Connecting to " + deviceAddress + "...");
            AppLogger.i(TAG, "GATT Explorer connecting to " + deviceAddress);
            
            // Connect as non-auto-reconnect
            activeGatt = connectedDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            AppLogger.e(TAG, "Connection exception: " + e.getMessage());
            notifyError("Connection failed: " + e.getMessage());
        }
    }

    /**
     * Disconnects GATT session cleanly.
     */
    public synchronized void disconnect() {
        // With no active session only the device and list are reset, and a Disconnected state is
        // still posted.
        if (activeGatt != null) {
            try {
                // disconnect() then close() releases the client handle; exceptions from either are
                // swallowed so the fields below are always reset.
                activeGatt.disconnect();
                activeGatt.close();
            } catch (Exception ignored) {}
            activeGatt = null;
        }
        connectedDevice = null;
        discoveredServices.clear();
        notifyState(false, "Disconnected");
    }

    /**
     * Executes a characteristic read request.
     */
    public synchronized void readCharacteristic(GattCharacteristicModel model) {
        // Only starts the read; the value arrives later in the callback's onCharacteristicRead.
        if (activeGatt == null || model == null || model.getCharacteristic() == null) {
            notifyError("Not connected or characteristic is null.");
            return;
        }
        if (!model.isReadable()) {
            notifyError("Characteristic does not support READ property.");
            return;
        }
        // false means the stack did not start the request, so nothing will arrive in the callback
        // for it.
        boolean success = activeGatt.readCharacteristic(model.getCharacteristic());
        if (!success) {
            notifyError("Initiating characteristic read failed.");
        }
    }

    /**
     * Writes a string as ISO-8859-1 bytes to the characteristic.
     */
    public synchronized void writeCharacteristicAscii(GattCharacteristicModel model, String text) {
        // A null text is dropped without an error. Each char becomes one byte, and a character
        // outside ISO-8859-1 is encoded as '?'.
        if (text == null) return;
        writeCharacteristicBytes(model, text.getBytes(StandardCharsets.ISO_8859_1), text);
    }

    /**
     * Writes a hex string to the characteristic.
     */
    public synchronized void writeCharacteristicHex(GattCharacteristicModel model, String hexString) {
        try {
            byte[] bytes = HexUtils.hexToBytes(hexString);
            // Display text for the log is rebuilt from the bytes, one char per byte, with
            // non-printable ones escaped. Any exception in the try, not only a parse failure, is
            // reported as invalid HEX input.
            String display = HexUtils.escapeNonPrintable(new String(bytes, StandardCharsets.ISO_8859_1));
            writeCharacteristicBytes(model, bytes, display);
        } catch (Exception e) {
            notifyError("Invalid HEX input: " + e.getMessage());
        }
    }

    /**
     * Shared by both public write paths; displayText only feeds the transmit log.
     */
    private synchronized void writeCharacteristicBytes(GattCharacteristicModel model, byte[] bytes, String displayText) {
        if (activeGatt == null || model == null || model.getCharacteristic() == null) {
            notifyError("Not connected or characteristic is null.");
            return;
        }
        if (!model.isWritable() && !model.isWritableNoResponse()) {
            notifyError("Characteristic does not support WRITE property.");
            return;
        }

        BluetoothGattCharacteristic characteristic = model.getCharacteristic();
        // No-response wins when both properties are present: a characteristic with WRITE and
        // WRITE_NO_RESPONSE is written with WRITE_TYPE_NO_RESPONSE.
        int writeType = model.isWritableNoResponse() ? 
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : 
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        characteristic.setWriteType(writeType);

        boolean initiated = false;
        // API 33 and above take the value and write type in the call and return a status code;
        // older levels send the value staged on the characteristic by setValue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            initiated = activeGatt.writeCharacteristic(characteristic, bytes, writeType) == BluetoothStatusCodes.SUCCESS;
        } else {
            characteristic.setValue(bytes);
            initiated = activeGatt.writeCharacteristic(characteristic);
        }

        // Only writes the stack accepted are logged; their outcome comes later through
        // onCharacteristicWritten.
        if (initiated) {
            AppLogger.logTx(AppLogger.TransportType.BLE, null, model.getUuid(), displayText, bytes);
        } else {
            notifyError("GATT write operation failed to initiate.");
        }
    }

    /**
     * Toggles subscription to characteristic notifications (Client Characteristic Configuration Descriptor).
     */
    public synchronized void toggleNotification(GattCharacteristicModel model) {
        if (activeGatt == null || model == null || model.getCharacteristic() == null) {
            notifyError("Not connected or characteristic is null.");
            return;
        }

        BluetoothGattCharacteristic characteristic = model.getCharacteristic();
        // The target state is the inverse of the model's flag, so successive calls alternate
        // between subscribing and unsubscribing.
        boolean enable = !model.isNotifying();

        // Local registration for change callbacks happens before the remote descriptor is written.
        boolean localNotifySet = activeGatt.setCharacteristicNotification(characteristic, enable);
        if (!localNotifySet) {
            notifyError("Failed to toggle notification.");
            return;
        }

        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD_UUID);
        // Without a CCCD only the local registration changes. A descriptor write that the stack
        // refuses is reported as an error and leaves the model as it was.
        if (cccd != null) {
            // An indicate-only characteristic is subscribed to indications, any other to
            // notifications.
            byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : model.isIndicatable() && !model.isNotifiable() ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    
            boolean written;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                written = activeGatt.writeDescriptor(cccd, value) == BluetoothStatusCodes.SUCCESS;
            } else {
                cccd.setValue(value);
                written = activeGatt.writeDescriptor(cccd);
            }
            if (!written) {
                notifyError("Failed to write the notification descriptor.");
                return;
            }
        }

        // Reached on both success paths, so the flag also flips when no CCCD exists; the message
        // is posted with connected set to true.
        model.setNotifying(enable);
        notifyState(true, (enable ? "Notifications enabled" : "Notifications disabled") + " for " + model.getUuid());
    }

    /**
     * Matches the UUID string case-insensitively and returns the first hit across all services, so
     * a UUID used in two services maps to the earlier one. Returns null before discovery or when
     * nothing matches.
     */
    private GattCharacteristicModel findModel(String targetUuid) {
        for (GattServiceModel service : discoveredServices) {
            for (GattCharacteristicModel model : service.getCharacteristics()) {
                if (model.getUuid().equalsIgnoreCase(targetUuid)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * The listener is read when the post runs, not when it is queued, so a listener set or cleared
     * in between decides who is told.
     */
    private void notifyState(boolean isConnected, String message) {
        mainHandler.post(() -> {
            GattExplorerListener current = listener;
            if (current != null) {
                current.onConnectionStateChange(isConnected, message);
            }
        });
    }

    private void notifyError(String error) {
        // Logged at once on the calling thread; the listener hears of it later on the main thread.
        AppLogger.e(TAG, error);
        mainHandler.post(() -> {
            GattExplorerListener current = listener;
            if (current != null) {
                current.onError(error);
            }
        });
    }

    /**
     * Stack callback. Each result is captured in locals and handed to the listener through
     * mainHandler.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                AppLogger.i(TAG, "GATT Explorer connected. Discovering services...");
                notifyState(true, "Connected. Discovering services...");
                // Discovery starts on every connected transition; its result arrives in
                // onServicesDiscovered below.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AppLogger.w(TAG, "GATT Explorer disconnected (status: " + status + ")");
                notifyState(false, "Disconnected from peripheral");
                // Takes the manager's lock, closes the handle and clears the services; the
                // listener gets two Disconnected-state messages, this one and the one from
                // disconnect().
                disconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the previous list stays as it was.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                notifyError("Service discovery failed with status: " + status);
                return;
            }

            // A successful discovery replaces the previous list instead of appending to it. The
            // list is replaced and copied under the manager's lock, which disconnect() also holds.
            List<GattServiceModel> discovered;
            synchronized (GattExplorerManager.this) {
                discoveredServices.clear();
                List<BluetoothGattService> rawServices = gatt.getServices();
                if (rawServices != null) {
                    for (BluetoothGattService s : rawServices) {
                        discoveredServices.add(new GattServiceModel(s));
                    }
                }
                // The copy is made inside the lock, so the listener keeps its list even if
                // disconnect() clears the shared one afterwards.
                discovered = new ArrayList<>(discoveredServices);
            }

            AppLogger.i(TAG, "Discovered " + discovered.size() + " GATT Services");
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onServicesDiscovered(discovered);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] val = characteristic.getValue();
                // Bytes are logged as ISO-8859-1 text so each byte maps to exactly one character.
                AppLogger.logRx(AppLogger.TransportType.BLE, null, characteristic.getUuid().toString(), new String(val, StandardCharsets.ISO_8859_1), val);
                
                // The value is stored on the matching model before the listener is told; with no
                // match it is only logged and delivered.
                GattCharacteristicModel model = findModel(characteristic.getUuid().toString());
                if (model != null) {
                    model.setLastReadBytes(val);
                }
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onCharacteristicRead(model, val);
                    }
                });
            } else {
                notifyError("Characteristic read failed with status: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any status other than GATT_SUCCESS is reported as a failed write; no error message
            // is posted.
            boolean success = (status == BluetoothGatt.GATT_SUCCESS);
            GattCharacteristicModel model = findModel(characteristic.getUuid().toString());
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onCharacteristicWritten(model, success);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] val = characteristic.getValue();
            // Delivered by UUID string rather than by model, so no lookup in the discovered list
            // is made.
            String uuid = characteristic.getUuid().toString();
            AppLogger.logRx(AppLogger.TransportType.BLE, null, uuid, new String(val, StandardCharsets.ISO_8859_1), val);
            
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onNotificationReceived(uuid, val);
                }
            });
        }
    };
}
