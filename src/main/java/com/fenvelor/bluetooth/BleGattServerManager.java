/*
 * Runs the phone as a GATT peripheral with one primary service that holds a single characteristic,
 * which clients read, write and subscribe to. startServer opens the server with serverCallback and
 * builds the service from the UUIDs current at that moment. The callback tracks connected clients,
 * answers reads from latestWeight, passes client writes to the listener and acknowledges
 * descriptor writes. Values go out in two ways: updateLatestWeight sets what a later read returns,
 * and notifyConnectedClients pushes a value to each connected client. stopServer closes the server
 * and forgets all clients.
 */
package com.fenvelor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;

import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE GATT server (peripheral role): the phone acts as the scale, and POS terminals connect to it
 * as clients. One primary service holds the weight characteristic (read, write, notify).
 */
public class BleGattServerManager {
    private static final String TAG = "BleGattServerManager";
    /**
     * This is the standard Client Characteristic Configuration Descriptor, which a client writes
     * to turn on notifications for the characteristic.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public interface ServerEventListener {
        void onClientConnected(BluetoothDevice device);
        void onClientDisconnected(BluetoothDevice device);
        void onDataReceived(byte[] data);
    }

    private final Context context;
    /**
     * The server callback writes this list while notifyConnectedClients iterates it. Because a
     * copy-on-write list iterates over a snapshot, both can happen at once without a
     * ConcurrentModificationException.
     */
    private final List<BluetoothDevice> connectedClients = new CopyOnWriteArrayList<>();
    private BluetoothGattServer gattServer;
    private BluetoothGattCharacteristic weightCharacteristic;
    private ServerEventListener listener;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    /**
     * The field is volatile because the read callback takes it without a lock, while
     * updateLatestWeight replaces it from any thread. The array is only ever replaced, never
     * changed in place.
     */
    private volatile byte[] latestWeight = new byte[0];

    public BleGattServerManager(Context context, String serviceUuidStr, String charUuidStr) {
        this.context = context.getApplicationContext();
        setUuids(serviceUuidStr, charUuidStr);
    }

    /** Falls back to FFF0/FFF1 for a null or malformed string, as BleGattTransport does. */
    public void setUuids(String serviceUuidStr, String charUuidStr) {
        // Each UUID is parsed on its own, so one bad string replaces only that UUID. The fields
        // are read only when startServer builds the service.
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

    public void setListener(ServerEventListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public synchronized boolean startServer() {
        // When the server is already running this returns true without rebuilding the service, so
        // UUIDs changed through setUuids take effect only after stopServer.
        if (gattServer != null) return true;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            AppLogger.e(TAG, "Cannot start GATT server: Bluetooth is off or missing.");
            return false;
        }
        // The permission check comes after the adapter check, so a device with Bluetooth off
        // reports that first.
        if (!PermissionUtils.hasBluetoothPermissions(context)) {
            AppLogger.e(TAG, "Cannot start GATT server: Bluetooth permissions not granted.");
            return false;
        }
        try {
            gattServer = manager.openGattServer(context, serverCallback);
        } catch (Exception e) {
            AppLogger.e(TAG, "openGattServer failed: " + e.getMessage());
            gattServer = null;
        }
        // openGattServer can either throw or return null; both cases end here, with no server and
        // a result of false.
        if (gattServer == null) {
            return false;
        }

        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Write without response is offered alongside normal writes, so clients may use either
        // write type; both lead to onCharacteristicWriteRequest.
        weightCharacteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Without this descriptor a client has nowhere to write its notification subscription.
        weightCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(weightCharacteristic);
        // addService only starts adding the service, and this method returns true at once, before
        // the stack confirms the service was added.
        gattServer.addService(service);
        AppLogger.i(TAG, "GATT server started with service " + serviceUuid);
        return true;
    }

    @SuppressLint("MissingPermission")
    public synchronized void stopServer() {
        if (gattServer != null) {
            try {
                gattServer.close();
            } catch (Exception ignored) {}
            gattServer = null;
            AppLogger.i(TAG, "GATT server stopped");
        }
        // Clients are cleared even when no server was open, so a stopped manager always reports an
        // empty client list.
        connectedClients.clear();
    }

    public synchronized boolean isRunning() {
        return gattServer != null;
    }

    public List<BluetoothDevice> getConnectedClients() {
        // A copy is returned, so callers cannot change the tracked list.
        return new ArrayList<>(connectedClients);
    }

    /** Bytes returned to a client that reads the characteristic. */
    public void updateLatestWeight(byte[] bytes) {
        // A null value becomes an empty array, so a later read gets an empty response instead of
        // failing.
        latestWeight = bytes != null ? bytes : new byte[0];
    }

    /** Notifies every connected client. True when at least one notification went out. */
    @SuppressLint("MissingPermission")
    public synchronized boolean notifyConnectedClients(byte[] bytes) {
        // Returns false without logging when there is no server, no characteristic or no connected
        // client.
        if (gattServer == null || weightCharacteristic == null || connectedClients.isEmpty()) return false;
        boolean anySent = false;
        for (BluetoothDevice device : connectedClients) {
            boolean sent;
            // From API 33 the value is passed in the call, and the returned status code is
            // compared with SUCCESS. Older APIs set the value on the shared characteristic and
            // then notify. The method's lock stops another caller's setValue from landing between
            // those two steps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                sent = gattServer.notifyCharacteristicChanged(device, weightCharacteristic, false, bytes)
                        == BluetoothStatusCodes.SUCCESS;
            } else {
                weightCharacteristic.setValue(bytes);
                sent = gattServer.notifyCharacteristicChanged(device, weightCharacteristic, false);
            }
            if (sent) {
                anySent = true;
                // Only sends that succeed are logged; the text form decodes the bytes with the
                // platform default charset.
                AppLogger.logTx(AppLogger.TransportType.BLE, null, characteristicUuid.toString(), new String(bytes), bytes);
            }
        }
        return anySent;
    }

    private final BluetoothGattServerCallback serverCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The duplicate check stops a repeated connected event from making one client
                // receive each notification twice.
                if (!connectedClients.contains(device)) connectedClients.add(device);
                AppLogger.i(TAG, "POS client connected: " + device.getAddress());
                if (listener != null) listener.onClientConnected(device);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectedClients.remove(device);
                AppLogger.i(TAG, "POS client disconnected: " + device.getAddress());
                if (listener != null) listener.onClientDisconnected(device);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            byte[] value = latestWeight;
            // Long reads are served in slices. With an 8-byte value and offset 5, the response is
            // bytes 5 to 7. With offset 10, the length is 0 and the source index is clamped to 8,
            // so the response is empty instead of throwing.
            byte[] part = new byte[Math.max(0, value.length - offset)];
            System.arraycopy(value, Math.min(offset, value.length), part, 0, part.length);
            sendResponse(device, requestId, offset, part);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            // The response echoes the received offset and value, and a write without response gets
            // none. Only a non-empty payload is logged and passed to the listener, whichever
            // characteristic was written.
            if (responseNeeded) sendResponse(device, requestId, offset, value);
            if (value != null && value.length > 0) {
                AppLogger.logRx(AppLogger.TransportType.BLE, null, characteristic.getUuid().toString(), new String(value), value);
                if (listener != null) listener.onDataReceived(value);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Descriptor writes, notification subscriptions included, are acknowledged but not
            // stored. notifyConnectedClients sends to every connected client, whether or not it
            // subscribed.
            if (responseNeeded) sendResponse(device, requestId, offset, value);
        }
    };

    @SuppressLint("MissingPermission")
    private void sendResponse(BluetoothDevice device, int requestId, int offset, byte[] value) {
        // A local copy is used because callbacks run outside the lock, and stopServer may null the
        // field meanwhile. Every response reports GATT_SUCCESS.
        BluetoothGattServer server = gattServer;
        if (server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }
}
