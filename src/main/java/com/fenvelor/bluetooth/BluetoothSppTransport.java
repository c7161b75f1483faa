/*
 * Carries raw bytes over a Bluetooth Classic RFCOMM link, either by dialing a device through
 * connect() or by waiting in listen() for one incoming connection. Both paths end in
 * onConnected(), which sets CONNECTED and starts a reader thread that forwards each received chunk
 * to the callback, while sendData() writes through that thread's output stream on the caller's
 * thread. The worker threads share currentState, the three thread references and the device name
 * and address, and synchronized methods guard the thread references. connect() and listen() both
 * call disconnect() before starting, and every listener event is posted to the main looper, so
 * listeners see events on the main thread in posting order.
 */
package com.fenvelor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.PermissionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Real Bluetooth Classic Serial Port Profile (SPP) implementation of the BluetoothTransport interface.
 * It connects out to a device (client) or, after listen(), accepts a POS terminal (server).
 */
public class BluetoothSppTransport implements BluetoothTransport {
    private static final String TAG = "BluetoothSppTransport";
    
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Read when a socket is created, so a new value from setSppUuid() affects only later connect()
     * or listen() calls, not a link already open.
     */
    private UUID sppUuid;
    /**
     * Also the reader loop's run condition, so setting any state other than CONNECTED stops
     * reading once the current blocking read returns.
     */
    private TransportState currentState = TransportState.DISCONNECTED;
    private TransportCallback callback;
    
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private AcceptThread acceptThread;
    
    /**
     * Empty until the first connect or accept, and disconnect() does not clear them, so the
     * getters keep reporting the last device afterwards.
     */
    private String connectedDeviceName = "";
    private String connectedDeviceAddress = "";

    public BluetoothSppTransport(Context context, String sppUuidStr) {
        this.context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can still be null on a device without Bluetooth; isBluetoothReady() checks
        // for that before any use.
        this.bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        setSppUuid(sppUuidStr);
    }

    public void setSppUuid(String sppUuidStr) {
        try {
            // A malformed string such as "abc" throws IllegalArgumentException and null throws
            // NullPointerException; the catch below handles both by using the default UUID.
            this.sppUuid = UUID.fromString(sppUuidStr);
        } catch (Exception e) {
            // Fall back to the standard Serial Port Profile UUID
            this.sppUuid = UUID.fromString(SettingsRepository.DEFAULT_SPP_UUID);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void connect(String address) {
        // An early return leaves any existing threads running; notifyError() has already set
        // ERROR.
        if (!isBluetoothReady()) return;

        // Posts DISCONNECTED before the CONNECTING below, so listeners see those two states in
        // that order.
        disconnect(); // Clean up old threads

        try {
            // An invalid address makes getRemoteDevice() throw IllegalArgumentException, which the
            // catch turns into an ERROR state.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            this.connectedDeviceAddress = address;
            this.connectedDeviceName = device.getName() != null ? device.getName() : "SPP Device";
            
            updateState(TransportState.CONNECTING, "Connecting via RFCOMM to " + connectedDeviceName + "...");
            AppLogger.i(TAG, "Connecting to SPP device: " + address + " with UUID: " + sppUuid);
            
            // Assigned under the lock before start(), so the thread's identity check in run()
            // finds itself current unless disconnect() has since replaced or cleared it.
            connectThread = new ConnectThread(device);
            connectThread.start();
        } catch (Exception e) {
            AppLogger.e(TAG, "Connect error: " + e.getMessage());
            updateState(TransportState.ERROR, "Unable to initiate SPP connection: " + e.getMessage());
        }
    }

    /**
     * Server half: listens on the SPP UUID and accepts one POS terminal on its own thread. The
     * accepted socket goes through the same connected path as a client connection. connect() and
     * disconnect() end the listening.
     */
    @SuppressLint("MissingPermission")
    public synchronized void listen() {
        if (!isBluetoothReady()) return;

        // Also ends any open connection. A successful listen sets no state of its own, so the
        // state stays DISCONNECTED while waiting for a terminal.
        disconnect();
        try {
            acceptThread = new AcceptThread(bluetoothAdapter.listenUsingRfcommWithServiceRecord("FenveLor SPP", sppUuid));
            acceptThread.start();
            AppLogger.i(TAG, "SPP server listening with UUID: " + sppUuid);
        } catch (IOException e) {
            AppLogger.e(TAG, "Listen error: " + e.getMessage());
            updateState(TransportState.ERROR, "Unable to start SPP server: " + e.getMessage());
        }
    }

    /** A missing permission or Bluetooth being off is reported as ERROR, and false is returned. */
    private boolean isBluetoothReady() {
        // Permissions are checked first, so a missing permission is the error reported even when
        // the adapter is null.
        if (!PermissionUtils.hasBluetoothPermissions(context)) {
            notifyError("Bluetooth permissions not granted.");
            return false;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            notifyError("Bluetooth is disabled. Please enable Bluetooth.");
            return false;
        }
        return true;
    }

    @Override
    public synchronized void disconnect() {
        // Each cancel() closes a socket, which makes the matching blocking connect, read or accept
        // throw on its own thread. Nulling the reference lets a stale ConnectThread see that it is
        // no longer current.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        // Reported even when nothing was open, and it replaces an ERROR state.
        updateState(TransportState.DISCONNECTED, "Disconnected");
    }

    @Override
    public boolean isConnected() {
        // The reader thread must also exist, because sendData() writes through its output stream.
        return currentState == TransportState.CONNECTED && connectedThread != null;
    }

    @Override
    public synchronized void sendData(byte[] data, SendResultCallback resultCallback) {
        if (!isConnected()) {
            if (resultCallback != null) resultCallback.onResult(false, "SPP transport is not connected.");
            return;
        }
        if (data == null || data.length == 0) {
            if (resultCallback != null) resultCallback.onResult(false, "Cannot send empty data.");
            return;
        }

        // The write runs on the caller's thread while the transport lock is held, so
        // resultCallback fires before sendData() returns, and disconnect() or connect() waits
        // until the write finishes.
        connectedThread.write(data, resultCallback);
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
        return "Bluetooth Classic SPP";
    }

    // --- Inner Threads ---

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        @SuppressLint("MissingPermission")
        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            // A temporary is used because the final field can be assigned only once; a failed
            // creation leaves null, which run() reports as an error.
            BluetoothSocket tmp = null;
            try {
                // Secure RFCOMM socket for the configured service UUID
                tmp = device.createRfcommSocketToServiceRecord(sppUuid);
            } catch (IOException e) {
                AppLogger.e(TAG, "Socket create failed: " + e.getMessage());
            }
            mmSocket = tmp;
        }

        @SuppressLint("MissingPermission")
        public void run() {
            // Cancel discovery to prevent slowing down the connection
            try {
                // Cancelling device discovery first, since discovery slows down the connection.
                if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
            } catch (Exception ignored) {}

            if (mmSocket == null) {
                notifyError("Could not create RFCOMM socket.");
                return;
            }

            try {
                // This is a blocking call and will only return on a successful connection or an exception
                mmSocket.connect();
            } catch (IOException connectException) {
                AppLogger.e(TAG, "SPP connection failed: " + connectException.getMessage());
                try {
                    // The socket is closed before the currency check, so a failed attempt releases
                    // it whether or not it still reports.
                    mmSocket.close();
                } catch (IOException closeException) {}
                // An attempt that disconnect() cancelled, itself or through a new connect(), is
                // no longer current and reports nothing.
                synchronized (BluetoothSppTransport.this) {
                    if (connectThread != this) return;
                }
                notifyError("Failed to connect to SPP device: " + connectException.getMessage());
                return;
            }

            onConnected(mmSocket, mmDevice);
        }

        public void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {}
        }
    }

    private class AcceptThread extends Thread {
        /** The listening socket stays open until cancel(), after the one accepted connection too. */
        private final BluetoothServerSocket mmServerSocket;

        public AcceptThread(BluetoothServerSocket serverSocket) {
            mmServerSocket = serverSocket;
        }

        @SuppressLint("MissingPermission")
        public void run() {
            BluetoothSocket socket;
            try {
                // Blocks until a POS terminal connects; cancel() closing the socket makes it throw.
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                AppLogger.w(TAG, "SPP server stopped listening: " + e.getMessage());
                return;
            }
            // Name and address are set here on the accept thread, because listen() had no device
            // to record in advance.
            BluetoothDevice device = socket.getRemoteDevice();
            connectedDeviceAddress = device.getAddress();
            connectedDeviceName = device.getName() != null ? device.getName() : "SPP Device";
            // acceptThread is not cleared by onConnected(), so a later disconnect() closes the
            // listening socket as well as the accepted connection.
            onConnected(socket, device);
        }

        public void cancel() {
            try {
                mmServerSocket.close();
            } catch (IOException e) {}
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                AppLogger.e(TAG, "Failed to get streams: " + e.getMessage());
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // One read returns at most 1024 bytes and need not match message boundaries. For
            // example, a 1500-byte burst arriving at once is delivered as at least two chunks, the
            // first of at most 1024 bytes.
            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to InputStream while connected
            while (currentState == TransportState.CONNECTED) {
                try {
                    // A result of zero or -1 is skipped without a callback, and the loop reads
                    // again.
                    bytes = mmInStream.read(buffer);
                    if (bytes > 0) {
                        // The copy is needed because the next read reuses buffer while the posted
                        // lambda runs later on the main thread.
                        byte[] received = new byte[bytes];
                        System.arraycopy(buffer, 0, received, 0, bytes);
                        
                        // Log inbound raw data
                        AppLogger.logRx(AppLogger.TransportType.SPP, new String(received), received);
                        
                        if (callback != null) {
                            mainHandler.post(() -> callback.onDataReceived(received));
                        }
                    }
                } catch (IOException e) {
                    AppLogger.w(TAG, "SPP socket disconnected: " + e.getMessage());
                    // connectedThread stays set, but isConnected() now returns false because the
                    // state is no longer CONNECTED.
                    updateState(TransportState.DISCONNECTED, "SPP connection terminated");
                    break;
                }
            }
        }

        public void write(byte[] bytes, SendResultCallback resultCallback) {
            try {
                mmOutStream.write(bytes);
                mmOutStream.flush();
                
                // Log outbound raw data
                AppLogger.logTx(AppLogger.TransportType.SPP, new String(bytes), bytes);
                
                // resultCallback runs on the writing thread at once, whereas onDataSent is posted
                // to the main thread and arrives later.
                if (resultCallback != null) resultCallback.onResult(true, null);
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataSent(bytes, true));
                }
            } catch (IOException e) {
                AppLogger.e(TAG, "Failed to write SPP data: " + e.getMessage());
                if (resultCallback != null) resultCallback.onResult(false, "SPP write error: " + e.getMessage());
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataSent(bytes, false));
                }
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {}
        }
    }

    // --- Lifecycle callbacks ---

    private synchronized void onConnected(BluetoothSocket socket, BluetoothDevice device) {
        connectThread = null;
        
        // State must be CONNECTED before the reader loop starts checking it
        updateState(TransportState.CONNECTED, "Connected: " + connectedDeviceName);
        // Created under the same lock that set CONNECTED, so isConnected() never sees CONNECTED
        // while the reader is still being created within this call.
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        
        AppLogger.i(TAG, "SPP RFCOMM Connection established with " + connectedDeviceName);
    }

    /**
     * newState is captured by the lambda, so each posted event carries its own state even if
     * currentState changes again before the main thread runs it.
     */
    private void updateState(TransportState newState, String log) {
        this.currentState = newState;
        if (callback != null) {
            mainHandler.post(() -> callback.onStateChanged(newState, log));
        }
    }

    private void notifyError(String message) {
        // The state is set to ERROR at once, and the posted task calls onError before
        // onStateChanged, so listeners get the message first.
        this.currentState = TransportState.ERROR;
        if (callback != null) {
            mainHandler.post(() -> {
                callback.onError(message);
                callback.onStateChanged(TransportState.ERROR, message);
            });
        }
    }
}
