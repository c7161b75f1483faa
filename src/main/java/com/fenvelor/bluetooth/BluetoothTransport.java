package com.fenvelor.bluetooth;

/**
 * Interface representing an abstract transport pipeline for raw bytes.
 */
public interface BluetoothTransport {
    
    /**
     * Connect to a device using the given address.
     */
    void connect(String address);
    
    /**
     * Disconnect from the current device.
     */
    void disconnect();
    
    /**
     * Check if the transport is currently connected to a remote device.
     */
    boolean isConnected();
    
    /**
     * Transmit raw bytes over the transport pipeline.
     */
    void sendData(byte[] data, SendResultCallback callback);
    
    /**
     * Get the current state of the transport.
     */
    TransportState getState();
    
    /**
     * Register a callback for transport changes and events.
     */
    void setCallback(TransportCallback callback);
    
    /**
     * Get the name of the currently connected device (if applicable).
     */
    String getConnectedDeviceName();
    
    /**
     * Get the address of the currently connected device (e.g. a MAC address).
     */
    String getConnectedDeviceAddress();
    
    /**
     * Get the transport type name.
     */
    String getTransportTypeName();

    /**
     * Callback representing the result of sending data.
     */
    interface SendResultCallback {
        /**
         * success is true only if the bytes were written, and errorMessage is null in that case.
         * Both implementations call this on the caller's thread before sendData returns.
         */
        void onResult(boolean success, String errorMessage);
    }
}
