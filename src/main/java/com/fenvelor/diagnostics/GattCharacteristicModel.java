/*
 * Wraps an Android BluetoothGattCharacteristic by snapshotting its UUID, property bitmask and
 * descriptor UUIDs when constructed. It also keeps the last read value and a notification flag,
 * both of which callers set. The property tests mask the stored bitmask with the platform
 * PROPERTY_ constants, and getPropertiesSummary joins the matching names into the label that the
 * report generator prints. A null characteristic yields an empty UUID, zero properties and no
 * descriptors.
 */
package com.fenvelor.diagnostics;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Represents a discovered GATT characteristic on a remote peripheral.
 */
public class GattCharacteristicModel {

    // Standard CCCD descriptor UUID
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final String uuid;
    private final int properties;
    private final List<String> descriptorUuids = new ArrayList<>();
    /**
     * A null value means nothing has been read yet, and both formatters return an empty string in
     * that case.
     */
    private byte[] lastReadBytes;
    private boolean isNotifying = false;

    private final BluetoothGattCharacteristic characteristic;

    public GattCharacteristicModel(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        this.lastReadBytes = null;
        // The UUID and properties are copied once here, so later changes to the platform object do
        // not show up in this model.
        this.uuid = characteristic != null ? characteristic.getUuid().toString() : "";
        this.properties = characteristic != null ? characteristic.getProperties() : 0;

        if (characteristic != null && characteristic.getDescriptors() != null) {
            for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
                descriptorUuids.add(desc.getUuid().toString());
            }
        }
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public String getUuid() {
        return uuid;
    }

    public int getProperties() {
        return properties;
    }

    public List<String> getDescriptorUuids() {
        // A copy is returned so callers cannot add or remove descriptors from the model.
        return new ArrayList<>(descriptorUuids);
    }

    public boolean isReadable() {
        return (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    public boolean isWritable() {
        return (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
    }

    public boolean isWritableNoResponse() {
        return (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }

    public boolean isNotifiable() {
        return (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    public boolean isIndicatable() {
        return (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
    }

    public boolean isNotifying() {
        return isNotifying;
    }

    public void setNotifying(boolean notifying) {
        isNotifying = notifying;
    }

    public byte[] getLastReadBytes() {
        return lastReadBytes;
    }

    public void setLastReadBytes(byte[] value) {
        // The incoming array is copied, so later reuse of the caller's buffer does not change the
        // stored value. A null argument clears the stored value.
        this.lastReadBytes = value != null ? Arrays.copyOf(value, value.length) : null;
    }

    public String getLastReadHex() {
        return lastReadBytes != null ? HexUtils.bytesToHex(lastReadBytes) : "";
    }

    public String getLastReadAscii() {
        // ISO-8859-1 maps each byte to exactly one character (0–255). Any byte sequence therefore
        // decodes without loss or replacement before HexUtils.escapeNonPrintable processes it.
        return lastReadBytes != null ? HexUtils.escapeNonPrintable(new String(lastReadBytes, StandardCharsets.ISO_8859_1)) : "";
    }

    public String getPropertiesSummary() {
        List<String> props = new ArrayList<>();
        if (isReadable()) props.add("READ");
        if (isWritable()) props.add("WRITE");
        if (isWritableNoResponse()) props.add("WRITE_NO_RESPONSE");
        if (isNotifiable()) props.add("NOTIFY");
        if (isIndicatable()) props.add("INDICATE");
        // The names always come out in a fixed order: READ, WRITE, WRITE_NO_RESPONSE, NOTIFY,
        // INDICATE. A characteristic with READ and NOTIFY gives "READ | NOTIFY". Zero properties,
        // or only bits outside these five, give "NONE".
        return props.isEmpty() ? "NONE" : String.join(" | ", props);
    }
}
