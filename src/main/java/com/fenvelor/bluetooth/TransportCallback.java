package com.fenvelor.bluetooth;

/**
 * Interface for handling asynchronous transport events.
 */
public interface TransportCallback {
    /**
     * Invoked when connection state changes (e.g. CONNECTING, CONNECTED, DISCONNECTED).
     */
    void onStateChanged(TransportState newState, String statusMessage);
    
    /**
     * Invoked when raw bytes are received from the remote side.
     */
    void onDataReceived(byte[] data);
    
    /**
     * Invoked when a write completes successfully or with failure.
     */
    void onDataSent(byte[] data, boolean success);
    
    /**
     * Invoked when a general or transport-related error occurs.
     */
    void onError(String errorMessage);
}
