/*
 * Immutable snapshot of what the emulated POS terminal shows: connection flag, weight, unit,
 * stable and gross flags, a malformed flag, the raw text and a status line. Static factories build
 * the disconnected, ready and parsed-packet states, and the constructor stamps each instance with
 * its creation time.
 */
package com.fenvelor.emulator;

import com.fenvelor.protocol.PacketParser;

/**
 * Represents the current state of the Virtual POS Emulator terminal.
 */
public class PosTerminalState {
    private final boolean connected;
    private final double receivedWeight;
    private final String unit;
    private final boolean isStable;
    private final boolean isGross;
    private final boolean isMalformed;
    private final String rawAscii;
    private final String statusMessage;
    private final long timestamp;

    /**
     * A null unit falls back to "kg" and null raw text or message to "", so the string getters
     * never return null; timestamp holds the wall-clock millis at which the snapshot was built.
     */
    public PosTerminalState(
            boolean connected,
            double receivedWeight,
            String unit,
            boolean isStable,
            boolean isGross,
            boolean isMalformed,
            String rawAscii,
            String statusMessage) {
        this.connected = connected;
        this.receivedWeight = receivedWeight;
        this.unit = unit != null ? unit : "kg";
        this.isStable = isStable;
        this.isGross = isGross;
        this.isMalformed = isMalformed;
        this.rawAscii = rawAscii != null ? rawAscii : "";
        this.statusMessage = statusMessage != null ? statusMessage : "";
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The idle state reports weight 0 kg, unstable and gross, with the malformed flag cleared.
     */
    public static PosTerminalState disconnected() {
        return new PosTerminalState(false, 0.0, "kg", false, true, false, "", "POS Terminal Disconnected");
    }

    public static PosTerminalState connectedReady() {
        return new PosTerminalState(true, 0.0, "kg", true, true, false, "", "POS Terminal Ready. Press [GET WEIGHT]");
    }

    /**
     * An invalid packet becomes a malformed state with weight 0 kg, unstable and gross, keeping
     * the raw text and "ERROR: " plus the parser's message; a valid packet copies weight, unit and
     * both flags.
     */
    public static PosTerminalState fromParsed(PacketParser.ParsedScalePacket parsed, boolean connected) {
        if (!parsed.isValid()) {
            return new PosTerminalState(
                    connected,
                    0.0,
                    "kg",
                    false,
                    true,
                    true,
                    parsed.getRawAscii(),
                    "ERROR: " + parsed.getError());
        }
        // Joins the two flags into one status line; for example, stable and not gross gives
        // "STABLE NET".
        String statusText = (parsed.isStable() ? "STABLE" : "UNSTABLE") + " " + (parsed.isGross() ? "GROSS" : "NET");
        return new PosTerminalState(
                connected,
                parsed.getWeight(),
                parsed.getUnit(),
                parsed.isStable(),
                parsed.isGross(),
                false,
                parsed.getRawAscii(),
                statusText);
    }

    public boolean isConnected() {
        return connected;
    }

    public double getReceivedWeight() {
        return receivedWeight;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isStable() {
        return isStable;
    }

    public boolean isGross() {
        return isGross;
    }

    public boolean isMalformed() {
        return isMalformed;
    }

    public String getRawAscii() {
        return rawAscii;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
