package com.fenvelor.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.fenvelor.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock implementation of the BluetoothTransport interface representing a virtual loopback channel.
 * Writes sent from the app are delivered to the registered POS emulator receivers.
 */
public class MockTransport implements BluetoothTransport {
    private TransportState state = TransportState.DISCONNECTED;
    private TransportCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    // Receivers attached via this interface get the data sent by the app
    private final List<MockDataReceiver> emulatorReceivers = new ArrayList<>();
    
    private String simulatedDeviceName = "Virtual POS Terminal (Emulator)";
    /**
     * These fixed values are returned whether or not the transport is connected.
     */
    private String simulatedAddress = "00:11:22:33:44:55";

    public void addEmulatorReceiver(MockDataReceiver receiver) {
        // Null and duplicate receivers are ignored, so each receiver gets each send exactly once.
        if (receiver != null && !emulatorReceivers.contains(receiver)) {
            emulatorReceivers.add(receiver);
        }
    }

    public void removeEmulatorReceiver(MockDataReceiver receiver) {
        emulatorReceivers.remove(receiver);
    }

    /**
     * Simulates an inbound request from the POS emulator.
     * Data is posted to the app's callback.
     */
    public void simulatePosRequest(byte[] data) {
        // Requests that arrive while the transport is not connected are dropped silently.
        if (state != TransportState.CONNECTED) return;
        
        AppLogger.logRx(AppLogger.TransportType.MOCK, new String(data), data);
        
        if (callback != null) {
            handler.post(() -> callback.onDataReceived(data));
        }
    }

    @Override
    public void connect(String address) {
        // The address is ignored. The state callbacks in connect and disconnect are called
        // directly on the caller's thread, not posted.
        state = TransportState.CONNECTING;
        if (callback != null) {
            callback.onStateChanged(state, "Connecting to Virtual POS Emulator...");
        }
        
        // Simulating small connection latency
        handler.postDelayed(() -> {
            // Runs on the main thread 300 ms after connect().
            state = TransportState.CONNECTED;
            AppLogger.i("MockTransport", "Connected to Virtual POS Emulator");
            if (callback != null) {
                callback.onStateChanged(state, "Connected: " + simulatedDeviceName);
            }
        }, 300);
    }

    @Override
    public void disconnect() {
        state = TransportState.DISCONNECTED;
        AppLogger.i("MockTransport", "Disconnected from Virtual POS Emulator");
        if (callback != null) {
            callback.onStateChanged(state, "Disconnected");
        }
    }

    @Override
    public boolean isConnected() {
        return state == TransportState.CONNECTED;
    }

    @Override
    public void sendData(byte[] data, SendResultCallback resultCallback) {
        if (!isConnected()) {
            if (resultCallback != null) resultCallback.onResult(false, "Virtual POS Emulator is not connected.");
            return;
        }

        AppLogger.logTx(AppLogger.TransportType.MOCK, new String(data), data);
        
        // Success immediate write
        if (resultCallback != null) resultCallback.onResult(true, null);
        // Success is reported before any receiver gets the data, because delivery is posted below.
        if (callback != null) callback.onDataSent(data, true);

        // Deliver to the emulator terminal
        handler.post(() -> {
            // Iterating over a copy lets a receiver add or remove receivers during delivery
            // without a ConcurrentModificationException.
            for (MockDataReceiver r : new ArrayList<>(emulatorReceivers)) {
                r.onScaleDataReceivedByPos(data);
            }
        });
    }

    @Override
    public TransportState getState() {
        return state;
    }

    @Override
    public void setCallback(TransportCallback cb) {
        this.callback = cb;
    }

    @Override
    public String getConnectedDeviceName() {
        return simulatedDeviceName;
    }

    @Override
    public String getConnectedDeviceAddress() {
        return simulatedAddress;
    }

    @Override
    public String getTransportTypeName() {
        return "Virtual POS Emulator Loopback";
    }

    /**
     * Listener for the POS Emulator terminal to receive raw bytes from the App.
     */
    public interface MockDataReceiver {
        /**
         * Called on the main thread through the transport's handler.
         */
        void onScaleDataReceivedByPos(byte[] data);
    }
}
