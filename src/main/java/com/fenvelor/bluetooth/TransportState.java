package com.fenvelor.bluetooth;

/**
 * Represents the current state of the Bluetooth transport channel.
 */
public enum TransportState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ADVERTISING,
    /**
     * Reached when a connection fails. connect() may be called again from this state.
     */
    ERROR
}
