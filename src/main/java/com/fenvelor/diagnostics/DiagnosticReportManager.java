/*
 * Builds a diagnostic report, in either a plain text layout or an indented JSON document. It
 * covers the host Android device, an operator access audit, the caller's target compatibility
 * summary, an optional advertisement record, discovered GATT services and captured packets. Each
 * call queries HardwareChecker and a new DeviceAuthManager, and reads the shared AppLogger entry
 * list, so a report reflects state at the moment it is generated. DeviceCompatibilitySummary
 * carries the caller's findings, and its placeholder defaults show up in the output for anything
 * not yet filled in. Neither generator keeps state between calls.
 */
package com.fenvelor.diagnostics;

import android.content.Context;
import android.os.Build;

import com.fenvelor.security.DeviceAuthManager;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.HardwareChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generates complete diagnostic and compatibility reports in plain text and JSON formats.
 */
public class DiagnosticReportManager {

    /**
     * Mutable holder whose public fields callers overwrite as findings come in. Any field left
     * alone prints its default placeholder, so readers can tell unverified items from observed
     * ones. Only the text report prints the three support fields. The JSON summary object carries
     * the other fields.
     */
    public static class DeviceCompatibilitySummary {
        public String targetName = "Unknown / Not Selected";
        public String targetAddress = "Unknown";
        public String transport = "Unknown";
        public String bleSupported = "UNKNOWN";
        public String gattSupported = "UNKNOWN";
        public String peripheralSupported = "UNKNOWN";

        public String serviceUuid = "Not yet discovered";
        public String characteristicUuid = "Not yet discovered";
        public String properties = "Not yet discovered";

        public String requestPattern = "Not observed yet";
        public String responsePattern = "Not observed yet";
        public String weightFormat = "Not verified";

        /**
         * Both defaults state that no live hardware evidence exists, so a report built before any
         * test still says so explicitly.
         */
        public String confidence = "UNKNOWN (Requires live hardware test)";
        public String evidence = "No hardware packets captured yet";
    }

    /**
     * Generates a plain text diagnostic report.
     */
    public static String generateTextReport(Context context,
                                            DeviceCompatibilitySummary summary,
                                            List<GattServiceModel> services,
                                            BleAdvRecord advRecord) {
        // Capabilities are re-read on every call rather than cached, so toggling Bluetooth between
        // two reports changes the "Bluetooth Enabled" line.
        HardwareChecker.HardwareReport hw = HardwareChecker.checkHardware(context);

        // A local SimpleDateFormat is created per call because the class is not thread-safe. This
        // timestamp uses the device's default time zone with no zone marker, whereas the JSON
        // report formats in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        StringBuilder sb = new StringBuilder();
        sb.append("=================================================================\n");
        sb.append("      FENVELOR HARDWARE DISCOVERY & PROTOCOL DIAGNOSTIC      \n");
        sb.append("=================================================================\n");
        sb.append("Generated At: ").append(sdf.format(new Date())).append("\n");
        sb.append("Audit Notice: Authorized test device diagnostics only.\n");
        sb.append("Confidence Disclaimer: Results distinguish observed facts from\n");
        sb.append("assumptions. Unconfirmed items are explicitly marked.\n\n");

        // 1. Host Local Android Device Environment
        sb.append("--- 1. LOCAL ANDROID HOST ENVIRONMENT ---\n");
        sb.append("Manufacturer:       ").append(Build.MANUFACTURER).append("\n");
        sb.append("Model:              ").append(Build.MODEL).append("\n");
        sb.append("Android Version:    ").append(Build.VERSION.RELEASE)
          .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Bluetooth Hardware: ").append(hw.hasBluetooth ? "SUPPORTED" : "NOT SUPPORTED").append("\n");
        sb.append("Bluetooth Enabled:  ").append(hw.isBluetoothEnabled ? "YES" : "NO").append("\n");
        sb.append("BLE Central:        ").append(hw.hasBle ? "SUPPORTED" : "NOT SUPPORTED").append("\n");
        sb.append("BLE Peripheral:     ").append(hw.isPeripheralModeSupported ? "SUPPORTED" : "NOT SUPPORTED").append("\n");
        sb.append("BLE Advertising:    ").append(hw.isMultipleAdvertisementSupported ? "SUPPORTED" : "NOT SUPPORTED").append("\n");
        sb.append("Classic Bluetooth:  ").append(hw.hasClassicBluetooth ? "SUPPORTED" : "NOT SUPPORTED").append("\n\n");

        // 1B. Operator Access & Security Audit
        sb.append("--- 1B. OPERATOR ACCESS & SECURITY AUDIT ---\n");
        // Compliance is evaluated fresh for each report, and the result is only printed. A failed
        // or mismatched audit never stops report generation, which is why the status is labelled
        // advisory.
        DeviceAuthManager authManager = new DeviceAuthManager(context);
        DeviceAuthManager.AuditReport audit = authManager.evaluateCompliance();
        sb.append("Operator Profile:   ").append(audit.profileName).append("\n");
        // The suffix is chosen by isDeviceMatch. A match prints "(Matches Authorized: X)", while a
        // mismatch prints "(Authorized: X - MISMATCH)", so the authorized ID appears either way.
        sb.append("Host Device ID:     ").append(audit.hostDeviceId)
          .append(audit.isDeviceMatch ? " (Matches Authorized: " + audit.authorizedDeviceId + ")" : " (Authorized: " + audit.authorizedDeviceId + " - MISMATCH)").append("\n");
        // The network line follows the same pattern, adding "OUT OF RANGE" when the host IP is not
        // in the allowed network.
        sb.append("Host Network IP:    ").append(audit.hostIp)
          .append(audit.isNetworkMatch ? " (Permitted: " + audit.allowedNetwork + ")" : " (Allowed: " + audit.allowedNetwork + " - OUT OF RANGE)").append("\n");
        sb.append("Session Expiry:     ").append(audit.expiryFormatted).append("\n");
        sb.append("Compliance Status:  ").append(audit.statusLabel).append(" (Advisory Only)\n\n");

        // 2. Target Compatibility Profiling
        sb.append("--- 2. TARGET DEVICE COMPATIBILITY AUDIT ---\n");
        // A null summary still prints the section header followed by a placeholder line. By
        // contrast, the JSON report simply leaves out the target_compatibility key.
        if (summary != null) {
            sb.append("Target Device Name:   ").append(summary.targetName).append("\n");
            sb.append("Target Device MAC:    ").append(summary.targetAddress).append("\n");
            sb.append("Transport Mode:       ").append(summary.transport).append("\n");
            sb.append("BLE Support:          ").append(summary.bleSupported).append("\n");
            sb.append("GATT Support:         ").append(summary.gattSupported).append("\n");
            sb.append("Peripheral Support:   ").append(summary.peripheralSupported).append("\n");
            sb.append("Active Service UUID:  ").append(summary.serviceUuid).append("\n");
            sb.append("Active Char UUID:     ").append(summary.characteristicUuid).append("\n");
            sb.append("Properties:           ").append(summary.properties).append("\n");
            sb.append("Request Pattern:      ").append(summary.requestPattern).append("\n");
            sb.append("Response Pattern:     ").append(summary.responsePattern).append("\n");
            sb.append("Weight Format:        ").append(summary.weightFormat).append("\n");
            sb.append("Evidence:             ").append(summary.evidence).append("\n");
            sb.append("Confidence Level:     ").append(summary.confidence).append("\n\n");
        } else {
            sb.append("  (No target device audit data provided)\n\n");
        }

        // 3. Captured Advertisement Record
        if (advRecord != null) {
            // The header is inside the null check, so without an advertisement record section 3 is
            // skipped entirely and the numbering jumps from 2 to 4.
            sb.append("--- 3. BLE ADVERTISEMENT INSPECTION ---\n");
            sb.append(advRecord.getFormattedDetails()).append("\n");
        }

        // 4. Discovered GATT Services and Characteristics
        sb.append("--- 4. DISCOVERED GATT SERVICES & CHARACTERISTICS ---\n");
        // A null list and an empty list produce the same placeholder line.
        if (services != null && !services.isEmpty()) {
            for (GattServiceModel service : services) {
                sb.append("• SERVICE: ").append(service.getUuid())
                  .append(service.isPrimary() ? " (PRIMARY)" : " (SECONDARY)").append("\n");

                for (GattCharacteristicModel characteristic : service.getCharacteristics()) {
                    sb.append("    └─ CHARACTERISTIC: ").append(characteristic.getUuid()).append("\n");
                    sb.append("       Properties:     ").append(characteristic.getPropertiesSummary()).append("\n");

                    // Each getDescriptorUuids call returns a fresh copy, so iterating it cannot
                    // disturb the model's own list.
                    if (!characteristic.getDescriptorUuids().isEmpty()) {
                        for (String descUuid : characteristic.getDescriptorUuids()) {
                            sb.append("       Descriptor:     ").append(descUuid).append("\n");
                        }
                    }
                    
                    // A null value means the characteristic has never been read, so the hex and
                    // ASCII lines are omitted. Read values appear only in this text report, not in
                    // the JSON one.
                    byte[] readBytes = characteristic.getLastReadBytes();
                    if (readBytes != null) {
                        sb.append("       Last Read Hex:  ").append(characteristic.getLastReadHex()).append("\n");
                        sb.append("       Last Read Asc:  ").append(characteristic.getLastReadAscii()).append("\n");
                    }
                }
            }
            sb.append("\n");
        } else {
            sb.append("  (No GATT services discovered or not connected)\n\n");
        }

        // 5. Captured Traffic Packets
        sb.append("--- 5. CAPTURED COMMUNICATION PACKETS ---\n");
        // The placeholder is printed only when the log has no entries at all. A log holding only
        // NONE-direction entries yields an empty section with no placeholder, because the loop
        // skips every entry.
        List<AppLogger.LogEntry> logs = AppLogger.getEntries();
        if (logs.isEmpty()) {
            sb.append("  (No packet traffic captured)\n");
        } else {
            for (AppLogger.LogEntry log : logs) {
                // Only entries with a direction are treated as packets.
                if (log.getDirection() != AppLogger.Direction.NONE) {
                    sb.append("[").append(log.getFormattedTime()).append("] ")
                      .append(log.getDirection().name()).append(" | ").append(log.getTransport().name());
                    
                    // The UUID segment is added only for non-empty UUIDs. A typical line reads
                    // "[time] DIR | TRANSPORT | UUID: u | Len: 5 bytes".
                    if (!log.getCharacteristicUuid().isEmpty()) {
                        sb.append(" | UUID: ").append(log.getCharacteristicUuid());
                    }
                    
                    sb.append(" | Len: ").append(log.getPayloadLength()).append(" bytes\n");
                    sb.append("  ASCII: ").append(log.getMessage()).append("\n");
                    // The HEX line is skipped when the entry has no hex dump, while the ASCII line
                    // is always written.
                    if (!log.getHexDump().isEmpty()) {
                        sb.append("  HEX:   ").append(log.getHexDump()).append("\n");
                    }
                }
            }
        }

        sb.append("\n=================================================================\n");
        sb.append("                      END OF DIAGNOSTIC REPORT                   \n");
        sb.append("=================================================================\n");

        return sb.toString();
    }

    /**
     * Generates the machine-readable JSON format report.
     */
    public static String generateJsonReport(Context context,
                                            DeviceCompatibilitySummary summary,
                                            List<GattServiceModel> services,
                                            BleAdvRecord advRecord) {
        // Any exception thrown while collecting data or building the JSON is caught below. The
        // caller therefore always gets a string back, never a thrown error.
        try {
            HardwareChecker.HardwareReport hw = HardwareChecker.checkHardware(context);

            JSONObject root = new JSONObject();
            root.put("report_type", "FenveLor Hardware Discovery & Diagnostics");
            // Epoch milliseconds and the formatted date come from two separate clock reads, so
            // they can differ by a few milliseconds.
            root.put("timestamp", System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The 'Z' suffix claims UTC, so the date is formatted in UTC, not the device's zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            root.put("date", sdf.format(new Date()));

            // Host env
            JSONObject hostObj = new JSONObject();
            hostObj.put("manufacturer", Build.MANUFACTURER);
            hostObj.put("model", Build.MODEL);
            hostObj.put("android_release", Build.VERSION.RELEASE);
            hostObj.put("sdk_int", Build.VERSION.SDK_INT);
            hostObj.put("bluetooth_hardware", hw.hasBluetooth);
            hostObj.put("bluetooth_enabled", hw.isBluetoothEnabled);
            hostObj.put("ble_central", hw.hasBle);
            hostObj.put("ble_peripheral", hw.isPeripheralModeSupported);
            hostObj.put("ble_advertising", hw.isMultipleAdvertisementSupported);
            hostObj.put("classic_bluetooth", hw.hasClassicBluetooth);
            root.put("host_environment", hostObj);

            // Security Audit
            DeviceAuthManager authManager = new DeviceAuthManager(context);
            // As in the text report, the audit is evaluated fresh for each call. Here it also
            // exposes the raw booleans (expired, compliant), which the text form folds into
            // labels.
            DeviceAuthManager.AuditReport audit = authManager.evaluateCompliance();
            JSONObject auditObj = new JSONObject();
            auditObj.put("operator_profile", audit.profileName);
            auditObj.put("host_device_id", audit.hostDeviceId);
            auditObj.put("authorized_device_id", audit.authorizedDeviceId);
            auditObj.put("device_match", audit.isDeviceMatch);
            auditObj.put("host_ip", audit.hostIp);
            auditObj.put("allowed_network", audit.allowedNetwork);
            auditObj.put("network_match", audit.isNetworkMatch);
            auditObj.put("is_expired", audit.isExpired);
            auditObj.put("expiry_formatted", audit.expiryFormatted);
            auditObj.put("is_compliant", audit.isCompliant);
            auditObj.put("compliance_status", audit.statusLabel);
            root.put("operator_access_audit", auditObj);

            // A null summary leaves the target_compatibility key out entirely instead of writing a
            // placeholder.
            if (summary != null) {
                JSONObject sumObj = new JSONObject();
                sumObj.put("name", summary.targetName);
                sumObj.put("address", summary.targetAddress);
                sumObj.put("transport", summary.transport);
                sumObj.put("service_uuid", summary.serviceUuid);
                sumObj.put("characteristic_uuid", summary.characteristicUuid);
                sumObj.put("properties", summary.properties);
                sumObj.put("request_pattern", summary.requestPattern);
                sumObj.put("response_pattern", summary.responsePattern);
                sumObj.put("weight_format", summary.weightFormat);
                sumObj.put("confidence", summary.confidence);
                sumObj.put("evidence", summary.evidence);
                root.put("target_compatibility", sumObj);
            }

            if (advRecord != null) {
                JSONObject advObj = new JSONObject();
                advObj.put("device_name", advRecord.getDeviceName());
                advObj.put("address", advRecord.getDeviceAddress());
                advObj.put("rssi", advRecord.getRssi());
                advObj.put("tx_power", advRecord.getTxPowerLevel());
                // The service UUIDs and manufacturer data are wrapped as JSON arrays, so each list
                // keeps its order in the output.
                advObj.put("service_uuids", new JSONArray(advRecord.getServiceUuids()));
                advObj.put("manufacturer_data", new JSONArray(advRecord.getManufacturerDataList()));
                advObj.put("hex_dump", advRecord.getHexDump());
                root.put("advertisement_record", advObj);
            }

            // A null list omits gatt_services, while an empty list writes an empty array. This
            // differs from the text report, which treats both the same.
            if (services != null) {
                JSONArray servicesArr = new JSONArray();
                for (GattServiceModel service : services) {
                    JSONObject sObj = new JSONObject();
                    sObj.put("service_uuid", service.getUuid());
                    sObj.put("is_primary", service.isPrimary());

                    JSONArray charsArr = new JSONArray();
                    for (GattCharacteristicModel characteristic : service.getCharacteristics()) {
                        JSONObject cObj = new JSONObject();
                        cObj.put("uuid", characteristic.getUuid());
                        cObj.put("properties", characteristic.getPropertiesSummary());
                        // Characteristic objects carry only UUID, properties and descriptors;
                        // last-read values are not exported here.
                        cObj.put("descriptors", new JSONArray(characteristic.getDescriptorUuids()));
                        charsArr.put(cObj);
                    }
                    sObj.put("characteristics", charsArr);
                    servicesArr.put(sObj);
                }
                root.put("gatt_services", servicesArr);
            }

            // Captured traffic packets
            JSONArray packetsArr = new JSONArray();
            // Packets are filtered the same way as in the text report. The captured_packets array
            // is always written, even when it is empty.
            List<AppLogger.LogEntry> logs = AppLogger.getEntries();
            for (AppLogger.LogEntry log : logs) {
                if (log.getDirection() != AppLogger.Direction.NONE) {
                    JSONObject pObj = new JSONObject();
                    pObj.put("time", log.getFormattedTime());
                    pObj.put("direction", log.getDirection().name());
                    pObj.put("transport", log.getTransport().name());
                    pObj.put("characteristic_uuid", log.getCharacteristicUuid());
                    pObj.put("length", log.getPayloadLength());
                    pObj.put("ascii", log.getMessage());
                    pObj.put("hex", log.getHexDump());
                    packetsArr.put(pObj);
                }
            }
            root.put("captured_packets", packetsArr);

            // The JSON is pretty-printed with an indent of two spaces per level.
            return root.toString(2);
        } catch (Exception e) {
            // getMessage can be null; String.valueOf turns that into the text "null".
            // JSONObject.quote escapes any quotes in the message, so the output stays valid JSON,
            // for example {"error": "null"}.
            return "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
    }
}
