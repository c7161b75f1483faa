/*
 * Holds one built response: the weight, stability, status and mode tokens, unit, the exact bytes
 * to send and their text form, stamped with its creation time. Null text arguments become empty
 * strings, with a null unit becoming kg. The byte array is copied both in and out, so neither the
 * builder nor callers can change the packet's bytes after construction.
 */
package com.fenvelor.protocol;

import com.fenvelor.utils.HexUtils;

import java.util.Arrays;

/**
 * Immutable representation of a weight response payload.
 */
public class WeightPacket {

    private final double weight;
    private final boolean isStable;
    private final String statusToken;
    private final String modeToken;
    private final String unit;
    private final byte[] rawBytes;
    private final String formattedAscii;
    private final long timestamp;

    public WeightPacket(double weight, boolean isStable, String statusToken, String modeToken, 
                        String unit, byte[] rawBytes, String formattedAscii) {
        this.weight = weight;
        this.isStable = isStable;
        this.statusToken = statusToken != null ? statusToken : "";
        this.modeToken = modeToken != null ? modeToken : "";
        this.unit = unit != null ? unit : "kg";
        // Copied so later changes to the caller's array don't alter the packet; null becomes an
        // empty array.
        this.rawBytes = rawBytes != null ? Arrays.copyOf(rawBytes, rawBytes.length) : new byte[0];
        this.formattedAscii = formattedAscii != null ? formattedAscii : "";
        // Milliseconds since the epoch, taken when this object is constructed.
        this.timestamp = System.currentTimeMillis();
    }

    public double getWeight() {
        return weight;
    }

    public boolean isStable() {
        return isStable;
    }

    public String getStatusToken() {
        return statusToken;
    }

    public String getModeToken() {
        return modeToken;
    }

    public String getUnit() {
        return unit;
    }

    public byte[] getRawBytes() {
        // Each call returns a new copy, so callers may modify it freely.
        return Arrays.copyOf(rawBytes, rawBytes.length);
    }

    public String getFormattedAscii() {
        return formattedAscii;
    }

    /**
     * Built from the stored bytes on every call rather than cached.
     */
    public String getHexDump() {
        return HexUtils.bytesToHex(rawBytes);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Passes the text through HexUtils.escapeNonPrintable and adds the hex dump, so both forms
        // of the bytes appear.
        return "WeightPacket{" +
                "weight=" + weight +
                ", status='" + statusToken + '\'' +
                ", mode='" + modeToken + '\'' +
                ", unit='" + unit + '\'' +
                ", ascii='" + HexUtils.escapeNonPrintable(formattedAscii) + '\'' +
                ", hex='" + getHexDump() + '\'' +
                '}';
    }
}
