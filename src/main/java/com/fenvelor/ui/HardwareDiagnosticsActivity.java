/*
 * Diagnostics hub that fills in the device and Bluetooth capability lines once, from a single
 * HardwareChecker report. It also shows DeviceAuthManager's compliance report, which is evaluated
 * again whenever one of the two profile buttons switches the active profile. The permission audit
 * checks each permission that PermissionUtils lists, shows the result in a dialog and, if any is
 * missing, asks for the permissions. The remaining buttons open the other diagnostic screens
 * without extras, so the GATT explorer falls back to the saved target.
 */
package com.fenvelor.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvelor.R;
import com.fenvelor.security.DeviceAuthManager;
import com.fenvelor.utils.HardwareChecker;
import com.fenvelor.utils.PermissionUtils;

/**
 * Hardware diagnostics hub: the host and its Bluetooth capabilities, the operator access audit,
 * a permission audit, and the launchers of the diagnostic tools.
 */
public class HardwareDiagnosticsActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and shared by the profile buttons and refreshAudit.
     */
    private DeviceAuthManager authManager;

    private TextView tvAuditStatusBadge;
    private TextView tvAuditDeviceId;
    private TextView tvAuditNetwork;
    private TextView tvAuditExpiry;
    private TextView tvAuditAdvisory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_diagnostics);

        authManager = new DeviceAuthManager(this);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvAuditStatusBadge = findViewById(R.id.tvAuditStatusBadge);
        tvAuditDeviceId = findViewById(R.id.tvAuditDeviceId);
        tvAuditNetwork = findViewById(R.id.tvAuditNetwork);
        tvAuditExpiry = findViewById(R.id.tvAuditExpiry);
        tvAuditAdvisory = findViewById(R.id.tvAuditAdvisory);

        findViewById(R.id.btnAuthUserA).setOnClickListener(v -> {
            // Switching the profile changes the manager's state first, then refreshAudit evaluates
            // compliance again, so the badge and lines match the new profile.
            authManager.setActiveProfileName(DeviceAuthManager.PROFILE_USER_A);
            refreshAudit();
        });
        findViewById(R.id.btnAuthUserB).setOnClickListener(v -> {
            authManager.setActiveProfileName(DeviceAuthManager.PROFILE_USER_B);
            refreshAudit();
        });
        findViewById(R.id.btnPermissionAudit).setOnClickListener(v -> runPermissionAudit());

        findViewById(R.id.btnLaunchBleScanner).setOnClickListener(v -> startActivity(new Intent(this, BleScannerActivity.class)));
        findViewById(R.id.btnLaunchGattExplorer).setOnClickListener(v -> startActivity(new Intent(this, GattExplorerActivity.class)));
        findViewById(R.id.btnLaunchPosWorkflow).setOnClickListener(v -> startActivity(new Intent(this, PosWorkflowActivity.class)));
        findViewById(R.id.btnLaunchReport).setOnClickListener(v -> startActivity(new Intent(this, DiagnosticReportActivity.class)));

        showCapabilities();
        // The audit is evaluated only here and after a profile button is pressed.
        refreshAudit();
    }

    private void showCapabilities() {
        // The report is read once, so the lines show the state when the screen opened; turning
        // Bluetooth on afterwards still leaves "Bluetooth Enabled: NO".
        HardwareChecker.HardwareReport report = HardwareChecker.checkHardware(this);
        setText(R.id.tvDiagAndroidVer, "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        setText(R.id.tvDiagDeviceModel, "Model: " + Build.MODEL);
        setText(R.id.tvDiagManufacturer, "Manufacturer: " + Build.MANUFACTURER);
        showCapability(R.id.tvDiagBluetooth, "Bluetooth", report.hasBluetooth);
        showCapability(R.id.tvDiagBtEnabled, "Bluetooth Enabled", report.isBluetoothEnabled);
        showCapability(R.id.tvDiagBle, "BLE", report.hasBle);
        // A BLE radio can always act as a central (scanner and GATT client).
        showCapability(R.id.tvDiagBleCentral, "BLE Central (Client)", report.hasBle);
        showCapability(R.id.tvDiagBlePeripheral, "BLE Peripheral", report.isPeripheralModeSupported);
        showCapability(R.id.tvDiagBleAdv, "BLE Advertising", report.isMultipleAdvertisementSupported);
        // The scale's GATT server is only reachable while this phone can act as a peripheral.
        showCapability(R.id.tvDiagGattServer, "GATT Server", report.isPeripheralModeSupported);
        showCapability(R.id.tvDiagClassic, "Classic SPP", report.hasClassicBluetooth);
    }

    private void showCapability(int viewId, String label, boolean supported) {
        TextView tv = findViewById(viewId);
        tv.setText(label + ": " + (supported ? "YES" : "NO"));
        // The colour follows the same supported flag as the YES/NO text.
        tv.setTextColor(Color.parseColor(supported ? "#00E676" : "#FF1744"));
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    private void refreshAudit() {
        DeviceAuthManager.AuditReport report = authManager.evaluateCompliance();
        tvAuditStatusBadge.setText(report.statusLabel);
        // Text colour and background both follow isCompliant, so the badge has exactly two looks.
        tvAuditStatusBadge.setTextColor(Color.parseColor(report.isCompliant ? "#00E676" : "#FFB300"));
        tvAuditStatusBadge.setBackgroundResource(report.isCompliant ? R.drawable.bg_badge_stable : R.drawable.bg_badge_unstable);
        // Each line pairs the host's value with the authorized or allowed value and shows whether
        // the two match.
        tvAuditDeviceId.setText("Device ID: " + report.hostDeviceId + " / authorized " + report.authorizedDeviceId
                + (report.isDeviceMatch ? " (MATCH)" : " (MISMATCH)"));
        tvAuditNetwork.setText("Network: " + report.hostIp + " / allowed " + report.allowedNetwork
                + (report.isNetworkMatch ? " (MATCH)" : " (OUT OF RANGE)"));
        tvAuditExpiry.setText("Profile: " + report.profileName + " | Session: " + report.expiryFormatted);
        tvAuditAdvisory.setText(report.advisoryDetails);
    }

    private void runPermissionAudit() {
        StringBuilder sb = new StringBuilder();
        boolean allGranted = true;
        for (String permission : PermissionUtils.getRequiredPermissions()) {
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            // &= keeps the loop going past a missing permission, so every permission is still
            // listed while allGranted ends false.
            allGranted &= granted;
            // Only the part after the last dot is shown, so android.permission.BLUETOOTH_SCAN
            // becomes BLUETOOTH_SCAN. A name without a dot stays whole, because lastIndexOf
            // returns -1.
            sb.append(permission.substring(permission.lastIndexOf('.') + 1))
              .append(": ").append(granted ? "GRANTED" : "MISSING").append('\n');
        }
        new AlertDialog.Builder(this)
                .setTitle("Permission Audit")
                .setMessage(sb.toString().trim())
                .setPositiveButton("OK", null)
                .show();
        // The dialog is shown first and the request follows; every run of the audit asks again
        // while any permission is missing.
        if (!allGranted) {
            PermissionUtils.requestBluetoothPermissions(this);
        }
    }
}
