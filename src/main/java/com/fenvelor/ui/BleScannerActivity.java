/*
 * Runs a time-limited BLE advertisement scan, lists the results and hands a chosen device to
 * GattExplorerActivity. The toggle button calls startScan or stopScan. Each ScanCallback result
 * becomes a BleAdvRecord in the adapter, and a main-thread Handler ends the scan after
 * SCAN_PERIOD_MS. Those two methods keep isScanning, the button text and the progress bar in step.
 * The adapter calls back into this activity for details and inspection; inspection stops the scan
 * and saves the device as the target before opening the explorer.
 */
package com.fenvelor.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.diagnostics.BleAdvRecord;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.ui.adapters.BleScanDeviceAdapter;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.PermissionUtils;

/**
 * BLE advertisement scanner; opens the GATT explorer for a selected device.
 */
public class BleScannerActivity extends AppCompatActivity implements BleScanDeviceAdapter.OnDeviceActionListener {

    private static final String TAG = "BleScannerActivity";

    private Button btnToggleScan;
    private ProgressBar scanProgress;
    private TextView tvDeviceCount;
    private RecyclerView rvBleDevices;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;
    private BleScanDeviceAdapter adapter;

    /**
     * True from a successful startScan until the next stopScan, and stopScan checks it before
     * calling the platform.
     */
    private boolean isScanning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 12000 ms, so each scan stops itself after 12 seconds unless it is stopped sooner.
     */
    private static final long SCAN_PERIOD_MS = 12000;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a device are dropped so a BleAdvRecord is never built from them.
            if (result == null || result.getDevice() == null) return;
            BleAdvRecord record = new BleAdvRecord(result);
            adapter.addOrUpdate(record);
            // The count is read back from the adapter after each result, so it reflects however
            // the adapter merges repeated advertisements.
            tvDeviceCount.setText(adapter.getItemCount() + " devices");
        }

        @Override
        public void onScanFailed(int errorCode) {
            AppLogger.e(TAG, "BLE Scan failed: " + errorCode);
            // A failed scan resets the button and the progress bar so the user can try again.
            stopScan();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scanner);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            // Fallback for when the system BluetoothManager is unavailable. The adapter can still
            // be null here, which startScan checks.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning when the activity leaves the foreground so the scan does not keep running
        // unseen.
        stopScan();
    }

    private void initViews() {
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        btnToggleScan = findViewById(R.id.btnToggleScan);
        scanProgress = findViewById(R.id.scanProgress);
        tvDeviceCount = findViewById(R.id.tvDeviceCount);
        rvBleDevices = findViewById(R.id.rvBleDevices);

        adapter = new BleScanDeviceAdapter(this);
        rvBleDevices.setLayoutManager(new LinearLayoutManager(this));
        rvBleDevices.setAdapter(adapter);

        btnToggleScan.setOnClickListener(v -> {
            if (isScanning) {
                stopScan();
            } else {
                startScan();
            }
        });
    }

    private void startScan() {
        // The checks run in order: permissions, then Bluetooth switched on, then an LE scanner
        // present. Each failing check returns before any state changes, so isScanning stays false.
        if (!PermissionUtils.hasBluetoothPermissions(this)) {
            PermissionUtils.requestBluetoothPermissions(this);
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Bluetooth is disabled. Please enable Bluetooth.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The scanner is fetched on every start because getBluetoothLeScanner returns null while
        // Bluetooth is off.
        bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bleScanner == null) {
            Toast.makeText(this, "BLE Scanner unavailable on this device.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The list and counter are reset so each scan starts from an empty set.
        adapter.clear();
        tvDeviceCount.setText("0 devices");
        isScanning = true;
        scanProgress.setVisibility(View.VISIBLE);
        btnToggleScan.setText("STOP BLE SCAN");

        AppLogger.i(TAG, "BLE Central scan started");
        bleScanner.startScan(scanCallback);

        // Drop any timeout left over from an earlier scan so this one runs the full period
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::stopScan, SCAN_PERIOD_MS);
    }

    private void stopScan() {
        // The platform stop is called only if a scan was started and Bluetooth is still on. Any
        // exception is ignored so the UI reset below still runs.
        if (isScanning && bleScanner != null && bluetoothAdapter.isEnabled()) {
            try {
                bleScanner.stopScan(scanCallback);
            } catch (Exception ignored) {}
        }
        // These resets always run, so a second stopScan call only repeats the UI reset. This
        // happens when the pending timeout fires after a manual stop.
        isScanning = false;
        scanProgress.setVisibility(View.GONE);
        btnToggleScan.setText("START BLE SCAN");
    }

    @Override
    public void onDetailsClicked(BleAdvRecord record) {
        // The neutral button leads to the same inspect path as the list's own inspect action.
        new AlertDialog.Builder(this)
                .setTitle("Advertisement Details: " + record.getDeviceName())
                .setMessage(record.getFormattedDetails())
                .setPositiveButton("CLOSE", null)
                .setNeutralButton("INSPECT GATT", (dialog, which) -> onConnectInspectClicked(record))
                .show();
    }

    @Override
    public void onConnectInspectClicked(BleAdvRecord record) {
        stopScan();
        // The inspected device becomes the saved target, which the hub's explorer and the
        // diagnostic report read.
        SettingsRepository settings = new SettingsRepository(this);
        settings.setTargetDeviceName(record.getDeviceName());
        settings.setTargetDeviceAddress(record.getDeviceAddress());
        // The name and address also go into the intent extras, so the explorer gets them directly
        // with the intent.
        Intent intent = new Intent(this, GattExplorerActivity.class);
        intent.putExtra("target_name", record.getDeviceName());
        intent.putExtra("target_address", record.getDeviceAddress());
        startActivity(intent);
    }
}
