/*
 * Captures one BLE advertisement as an immutable snapshot: address, name, RSSI, advertise flags,
 * TX power, service UUIDs, service data, manufacturer data and the raw payload, plus hex and
 * escaped-text dumps of that payload. A record is built either from an Android ScanResult, reading
 * fields the platform already decoded, or through parse, which walks the raw AD structures itself
 * and passes its results to the main constructor. Absent values use the same sentinels on every
 * path: -1 for flags and Integer.MIN_VALUE for TX power. getFlagsDescription and
 * getFormattedDetails test these to print "None" or "Not available". Lists and bytes are copied on
 * the way in and on the way out.
 */
package com.fenvelor.diagnostics;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Class representing a single raw BLE advertisement record.
 * Contains detailed properties such as GAP flags, service UUIDs,
 * custom Service Data, Manufacturer Data, TX Power, and raw bytes.
 */
public class BleAdvRecord {

    private final String deviceAddress;
    private final String deviceName;
    private final int rssi;
    
    // Advertisement properties
    private final int advertiseFlags;
    /**
     * Holds a signed dBm value, or Integer.MIN_VALUE when the advertisement carried none.
     */
    private final int txPowerLevel; // TX power level
    private final List<String> serviceUuids;
    /**
     * Entries are preformatted text rather than raw bytes: "uuid: hex" for service data and "0xID:
     * hex" for manufacturer data.
     */
    private final List<String> serviceDataList;
    private final List<String> manufacturerDataList;
    private final byte[] rawBytes;
    
    /**
     * Both dumps are computed once in the constructors from rawBytes, so the getters return them
     * without recomputing.
     */
    private final String hexDump;
    private final String asciiDump;

    /**
     * Main constructor used by parse. Null or empty inputs are replaced with defaults, so no field
     * is ever null.
     */
    public BleAdvRecord(String address, String name, int rssi, int advertiseFlags, int txPowerLevel,
                        List<String> serviceUuids, List<String> serviceDataList,
                        List<String> manufacturerDataList, byte[] rawBytes) {
        this.deviceAddress = address != null ? address : "00:00:00:00:00:00";
        this.deviceName = (name == null || name.isEmpty()) ? "Unnamed BLE Device" : name;
        this.rssi = rssi;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.serviceUuids = serviceUuids != null ? new ArrayList<>(serviceUuids) : new ArrayList<>();
        this.serviceDataList = serviceDataList != null ? new ArrayList<>(serviceDataList) : new ArrayList<>();
        this.manufacturerDataList = manufacturerDataList != null ? new ArrayList<>(manufacturerDataList) : new ArrayList<>();
        // Copied so that later changes to the caller's array do not alter rawBytes or the dumps
        // derived from it.
        this.rawBytes = rawBytes != null ? Arrays.copyOf(rawBytes, rawBytes.length) : new byte[0];
        
        this.hexDump = HexUtils.bytesToHex(this.rawBytes);
        // ISO-8859-1 maps each byte to exactly one char, so before escaping the text has one
        // character per raw byte.
        this.asciiDump = HexUtils.escapeNonPrintable(new String(this.rawBytes, StandardCharsets.ISO_8859_1));
    }

    /**
     * Constructor from Android OS ScanResult object.
     */
    public BleAdvRecord(ScanResult result) {
        String addr = "00:00:00:00:00:00";
        // "Unknown Device" remains only when the result or its device is null; otherwise an empty
        // name becomes "Unnamed BLE Device".
        String name = "Unknown Device";
        int rssiValue = 0;
        if (result != null && result.getDevice() != null) {
            addr = result.getDevice().getAddress();
            String nameFromDevice = null;
            // getName can throw SecurityException when the app lacks the required Bluetooth
            // permission; the name then falls back to the one in the scan record.
            try {
                nameFromDevice = result.getDevice().getName();
            } catch (SecurityException e) {
                // Ignore if not allowed
            }
            if (nameFromDevice == null || nameFromDevice.isEmpty()) {
                ScanRecord record = result.getScanRecord();
                if (record != null) {
                    nameFromDevice = record.getDeviceName();
                }
            }
            name = (nameFromDevice == null || nameFromDevice.isEmpty()) ? "Unnamed BLE Device" : nameFromDevice;
            // RSSI stays 0 when there is no result or no device.
            rssiValue = result.getRssi();
        }
        this.deviceAddress = addr;
        this.deviceName = name;
        this.rssi = rssiValue;
        
        // Initialize lists
        this.serviceUuids = new ArrayList<>();
        this.serviceDataList = new ArrayList<>();
        this.manufacturerDataList = new ArrayList<>();
        
        // Flags, TX power and payload below come from the scan record whenever the result is
        // non-null, even if its device was null.
        ScanRecord scanRecord = (result != null) ? result.getScanRecord() : null;
        
        if (scanRecord != null) {
            // The platform reports -1 and Integer.MIN_VALUE for absent flags and TX power, the
            // same sentinels that parse uses.
            this.advertiseFlags = scanRecord.getAdvertiseFlags();
            this.txPowerLevel = scanRecord.getTxPowerLevel();
            
            // Service UUIDs
            List<ParcelUuid> uuids = scanRecord.getServiceUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    this.serviceUuids.add(uuid.getUuid().toString());
                }
            }
            
            // Service Data (Map<ParcelUuid, byte[]>)
            Map<ParcelUuid, byte[]> serviceData = scanRecord.getServiceData();
            if (serviceData != null) {
                for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                    // Each entry pairs the service's 128-bit UUID string with its payload in hex,
                    // in the map's iteration order.
                    this.serviceDataList.add(entry.getKey().getUuid().toString() + ": " + HexUtils.bytesToHex(entry.getValue()));
                }
            }
            
            // Manufacturer Data (SparseArray<byte[]>)
            SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
            if (manufacturerData != null) {
                for (int i = 0; i < manufacturerData.size(); i++) {
                    // keyAt gives the company identifier, printed as four uppercase hex digits;
                    // for example, 76 becomes 0x004C.
                    int id = manufacturerData.keyAt(i);
                    byte[] manuBytes = manufacturerData.valueAt(i);
                    this.manufacturerDataList.add(String.format("0x%04X: %s", id, HexUtils.bytesToHex(manuBytes)));
                }
            }
            
            // Raw bytes
            byte[] bytes = scanRecord.getBytes();
            this.rawBytes = (bytes != null) ? Arrays.copyOf(bytes, bytes.length) : new byte[0];
        } else {
            // With no scan record, all lists stay empty and the absence sentinels are stored.
            this.advertiseFlags = -1;
            this.txPowerLevel = Integer.MIN_VALUE;
            this.rawBytes = new byte[0];
        }
        
        this.hexDump = HexUtils.bytesToHex(this.rawBytes);
        this.asciiDump = HexUtils.escapeNonPrintable(new String(this.rawBytes, StandardCharsets.ISO_8859_1));
    }

    /**
     * Parse and analyze raw advertisement bytes to populate detailed advertisement parameters.
     */
    public static BleAdvRecord parse(String address, int rssi, byte[] rawBytes) {
        // Walks the payload as length-type-data structures. Each starts with a length byte that
        // counts the type byte plus the data, so the next structure begins 1 + length bytes later.
        String name = "Unnamed BLE Device";
        int flags = -1;
        int txPower = Integer.MIN_VALUE;
        List<String> uuids = new ArrayList<>();
        List<String> serviceData = new ArrayList<>();
        List<String> manufacturerData = new ArrayList<>();

        if (rawBytes != null && rawBytes.length > 0) {
            int index = 0;
            while (index < rawBytes.length) {
                // Example: bytes 02 01 06 give length 2, type 0x01, dataLen 1 and flags 0x06, and
                // index then advances by 3.
                int length = rawBytes[index] & 0xFF;
                // A zero length is taken as the end of the data, so any trailing padding is not
                // read.
                if (length == 0) break;
                // A structure claiming more bytes than remain stops the walk, which keeps every
                // read below in bounds. Values found before it are kept.
                if (index + 1 + length > rawBytes.length) break;

                int type = rawBytes[index + 1] & 0xFF;
                int dataLen = length - 1;

                if (type == 0x01) { // Flags
                    if (dataLen >= 1) {
                        flags = rawBytes[index + 2] & 0xFF;
                    }
                } else if (type == 0x09 || type == 0x08) { // Complete Local Name or Shortened Local Name
                    if (dataLen > 0) {
                        // If both name types appear, the later one wins, because each overwrites
                        // name.
                        name = new String(rawBytes, index + 2, dataLen, StandardCharsets.UTF_8);
                    }
                } else if (type == 0x02 || type == 0x03) { // 16-bit UUIDs (Incomplete list / Complete list)
                    // UUIDs are little-endian byte pairs, and a trailing odd byte is skipped by
                    // the i + 1 check. For example, 0F 18 gives 0x180F, which expands to
                    // "0000180f-0000-1000-8000-00805f9b34fb" in the Bluetooth base UUID form.
                    for (int i = 0; i < dataLen; i += 2) {
                        if (i + 1 < dataLen) {
                            int uuid16 = (rawBytes[index + 2 + i] & 0xFF) | ((rawBytes[index + 2 + i + 1] & 0xFF) << 8);
                            uuids.add(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid16));
                        }
                    }
                } else if (type == 0x0A) { // TX Power Level
                    if (dataLen >= 1) {
                        // The byte is not masked, so it keeps its sign: 0xF4 becomes -12 dBm.
                        txPower = rawBytes[index + 2]; // signed int8
                    }
                } else if (type == 0xFF) { // Manufacturer Specific Data
                    if (dataLen >= 2) {
                        // The first two data bytes are the little-endian company id and the rest
                        // is the payload. For example, data 4C 00 02 15 gives id 0x004C and a
                        // two-byte payload 02 15.
                        int manuId = (rawBytes[index + 2] & 0xFF) | ((rawBytes[index + 3] & 0xFF) << 8);
                        byte[] manuData = new byte[dataLen - 2];
                        System.arraycopy(rawBytes, index + 4, manuData, 0, manuData.length);
                        manufacturerData.add(String.format("0x%04X: %s", manuId, HexUtils.bytesToHex(manuData)));
                    }
                }

                index += 1 + length;
            }
        }

        // The whole rawBytes array is stored and dumped, including any tail left unread after a
        // break.
        return new BleAdvRecord(address, name, rssi, flags, txPower, uuids, serviceData, manufacturerData, rawBytes);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public int getAdvertiseFlags() {
        return advertiseFlags;
    }

    /**
     * Returns the same value as getAdvertiseFlags.
     */
    public int getFlags() {
        return advertiseFlags;
    }

    /**
     * Joins the names of the set bits, in bit order, with " | "; for example, 0x06 gives "LE
     * General Discoverable | BR/EDR Not Supported". A value of 0, or one with only higher bits
     * set, yields an empty string rather than "None".
     */
    public String getFlagsDescription() {
        if (advertiseFlags == -1) return "None";
        List<String> parts = new ArrayList<>();
        if ((advertiseFlags & 0x01) != 0) parts.add("LE Limited Discoverable");
        if ((advertiseFlags & 0x02) != 0) parts.add("LE General Discoverable");
        if ((advertiseFlags & 0x04) != 0) parts.add("BR/EDR Not Supported");
        if ((advertiseFlags & 0x08) != 0) parts.add("Simultaneous LE and BR/EDR (Controller)");
        if ((advertiseFlags & 0x10) != 0) parts.add("Simultaneous LE and BR/EDR (Host)");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) sb.append(" | ");
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    /**
     * Returns a fresh copy on each call, so edits by the caller never reach the record; the other
     * list getters and getRawBytes do the same.
     */
    public List<String> getServiceUuids() {
        return new ArrayList<>(serviceUuids);
    }

    public List<String> getServiceDataList() {
        return new ArrayList<>(serviceDataList);
    }

    public List<String> getManufacturerDataList() {
        return new ArrayList<>(manufacturerDataList);
    }

    public byte[] getRawBytes() {
        return Arrays.copyOf(rawBytes, rawBytes.length);
    }

    public String getHexDump() {
        return hexDump;
    }

    public String getAsciiDump() {
        return asciiDump;
    }

    /**
     * Get formatted plain text details.
     */
    public String getFormattedDetails() {
        // Builds a fixed multi-section report. Each list section prints a placeholder when empty,
        // and the hex and ASCII sections print "(Empty)" when there are no raw bytes.
        StringBuilder sb = new StringBuilder();
        sb.append("Device Name: ").append(deviceName).append("\n");
        sb.append("MAC / Address: ").append(deviceAddress).append("\n");
        sb.append("RSSI: ").append(rssi).append(" dBm\n");
        sb.append("TX Power: ").append(txPowerLevel != Integer.MIN_VALUE ? txPowerLevel + " dBm" : "Not available").append("\n");
        // Flags are shown as lowercase hex without padding, so 6 is printed as "0x6" followed by
        // its description in parentheses.
        sb.append("Adv Flags: ").append(advertiseFlags != -1 ? ("0x" + Integer.toHexString(advertiseFlags) + " (" + getFlagsDescription() + ")") : "None").append("\n\n");
        
        sb.append("[Advertised Service UUIDs]:\n");
        if (serviceUuids.isEmpty()) {
            sb.append("  (None advertised in beacon)\n");
        } else {
            for (String uuid : serviceUuids) {
                sb.append("  • ").append(uuid).append("\n");
            }
        }
        
        sb.append("\n[Manufacturer Specific Data]:\n");
        if (manufacturerDataList.isEmpty()) {
            sb.append("  (None)\n");
        } else {
            for (String md : manufacturerDataList) {
                sb.append("  • ").append(md).append("\n");
            }
        }
        
        sb.append("\n[Service Data]:\n");
        if (serviceDataList.isEmpty()) {
            sb.append("  (None)\n");
        } else {
            for (String sd : serviceDataList) {
                sb.append("  • ").append(sd).append("\n");
            }
        }
        
        sb.append("\n[Raw Advertisement HEX]:\n");
        sb.append(hexDump.isEmpty() ? "(Empty)" : hexDump).append("\n");
        
        sb.append("\n[Raw Advertisement ASCII]:\n");
        sb.append(asciiDump.isEmpty() ? "(Empty)" : asciiDump).append("\n");
        
        return sb.toString();
    }
}
