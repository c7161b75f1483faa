/*
 * Drives BleScannerActivity against a shadow adapter and LE scanner. A queued scan result must
 * appear as a row showing its parsed advertisement, and the details dialog must describe it. The
 * dialog's neutral button must open GattExplorerActivity for that device. Without Bluetooth
 * permissions, a scan press only requests them. The advertisement is parsed by the platform's
 * ScanRecord, so the row and dialog show the app's formatting of genuinely parsed fields.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BleScannerActivityTest {

    /** Flags 0x06, complete name "Scale", 16-bit UUID 0xFFF0, manufacturer 0x1234 with AB CD. */
    static final byte[] ADV = {
            0x02, 0x01, 0x06,
            0x06, 0x09, 'S', 'c', 'a', 'l', 'e',
            0x03, 0x03, (byte) 0xF0, (byte) 0xFF,
            0x05, (byte) 0xFF, 0x34, 0x12, (byte) 0xAB, (byte) 0xCD};
    /**
     * Address of the single fake device; it must reappear in the row, the dialog and the
     * explorer's extras.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // An enabled adapter lets scans start.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void scanShowsTheAdvertisementItsDetailsAndOpensTheExplorer() {
        // Granting every required permission lets the scan button start a scan instead of asking
        // for permissions.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The shadow scanner hands this result, with RSSI -58, to the scan the activity starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(ADV), -58, 0L));
        BleScannerActivity activity = Robolectric.buildActivity(BleScannerActivity.class).setup().get();

        activity.findViewById(R.id.btnToggleScan).performClick();
        assertEquals("1 devices", text(activity, R.id.tvDeviceCount));
        RecyclerView list = activity.findViewById(R.id.rvBleDevices);
        // A RecyclerView creates no rows until it is measured and laid out, so the list is given a
        // fixed 1000 by 2000 size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("Scale", text(row, R.id.tvScanDeviceName));
        assertEquals(ADDRESS, text(row, R.id.tvScanAddress));
        assertEquals("-58 dBm", text(row, R.id.tvScanRssi));
        // The 16-bit UUID from the advertisement is shown expanded onto the Bluetooth base UUID,
        // and the manufacturer data as its id in hex followed by the payload bytes.
        assertEquals("UUIDs: 0000fff0-0000-1000-8000-00805f9b34fb", text(row, R.id.tvScanServices));
        assertEquals("Mfg: 0x1234: AB CD", text(row, R.id.tvScanManufacturer));

        row.findViewById(R.id.btnDetails).performClick();
        // Runs posted main-thread work so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(details.startsWith("Device Name: Scale\nMAC / Address: " + ADDRESS + "\nRSSI: -58 dBm\n"));
        assertTrue(details.contains("Adv Flags: 0x6 (LE General Discoverable | BR/EDR Not Supported)"));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the explorer passes the device's name and address as extras and stops the scan,
        // so the toggle reads START again.
        Intent explorer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GattExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals("Scale", explorer.getStringExtra("target_name"));
        assertEquals(ADDRESS, explorer.getStringExtra("target_address"));
        assertEquals("START BLE SCAN", text(activity, R.id.btnToggleScan));

        // The hub opens the explorer with no extras; it now finds the inspected device saved.
        GattExplorerActivity fromHub = Robolectric.buildActivity(GattExplorerActivity.class).setup().get();
        assertEquals("Scale", ((TextView) fromHub.findViewById(R.id.tvTargetName)).getText().toString());
        assertEquals(ADDRESS, ((TextView) fromHub.findViewById(R.id.tvTargetAddress)).getText().toString());
        // Opening the explorer made exactly one GATT connection attempt, to the saved device.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void withoutThePermissionAPressAsksForIt() {
        BleScannerActivity activity = Robolectric.buildActivity(BleScannerActivity.class).setup().get();
        activity.findViewById(R.id.btnToggleScan).performClick();
        // Without granted permissions, the press requests them with REQUEST_CODE_BLUETOOTH and no
        // scan starts.
        assertEquals(PermissionUtils.REQUEST_CODE_BLUETOOTH, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("START BLE SCAN", text(activity, R.id.btnToggleScan));
    }

    private static String text(Object root, int id) {
        // Accepts either a row View or the activity, since both are searched by view id.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((BleScannerActivity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
