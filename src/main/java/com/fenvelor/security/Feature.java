/*
 * Lists six app features as enum constants, each carrying a fixed readable name that the
 * constructor sets once and getDisplayName returns.
 */
package com.fenvelor.security;

/**
 * Application features with their display names.
 */
public enum Feature {
    BLE_SCALE("BLE Weighing Scale Peripheral"),
    CLASSIC_SPP("Classic Bluetooth SPP Mode"),
    POS_EMULATOR("POS Terminal Emulator"),
    PACKET_LOGS("Packet Debugger & Logger"),
    HARDWARE_DIAGNOSTICS("Hardware Diagnostics Tools"),
    PROTOCOL_CONFIGURATION("Scale Protocol Configuration");

    private final String displayName;

    Feature(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
