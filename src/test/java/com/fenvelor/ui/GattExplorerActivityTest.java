/*
 * Runs the GATT explorer screen against Robolectric's Bluetooth shadows instead of a radio. The
 * first test builds a peripheral with one readable, writable, notifiable characteristic and one
 * notify-only characteristic whose CCCD write is refused, then connects through the interceptor.
 * It checks service listing, reading with protocol pattern analysis, ASCII and hex writes, and
 * notification toggling with its failure path. It also checks monitor copy, export and clear, and
 * that destroying the activity closes the connection. The second test checks the screen with no
 * target and with a target saved in settings.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.diagnostics.GattExplorerManager;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GattExplorerActivityTest {

    /**
     * Used both in the launch intent and to fetch the same shadow device whose connections are
     * inspected.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * CHAR supports read, write and notify; CHAR2 supports only notify, and its CCCD is the one
     * refused.
     */
    private static final UUID CHAR = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CHAR2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Granting every permission the app lists as required and enabling the adapter lets the
        // screen go straight to connecting.
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void listsReadsWritesSubscribesAndExportsAgainstAShadowPeripheral() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // This CCCD is what NOTIFY ON and NOTIFY OFF write for CHAR.
        ch.addDescriptor(new BluetoothGattDescriptor(GattExplorerManager.CCCD_UUID, 0));
        service.addCharacteristic(ch);
        // A CCCD outside the stack's table, so the stack refuses to write it.
        BluetoothGattCharacteristic refused = new BluetoothGattCharacteristic(CHAR2, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        refused.getDescriptors().add(new BluetoothGattDescriptor(GattExplorerManager.CCCD_UUID, 0));
        service.addCharacteristic(refused);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // The interceptor runs when the screen opens its GATT connection. Both characteristics are
        // allowed notification, so the later failure on CHAR2 comes from its descriptor write
        // alone.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(ch);
            shadowOf(gatt).allowCharacteristicNotification(refused);
        });

        Intent intent = new Intent(app, GattExplorerActivity.class)
                .putExtra("target_name", "Scale").putExtra("target_address", ADDRESS);
        // With both extras present, setup opens a connection to ADDRESS.
        ActivityController<GattExplorerActivity> controller = Robolectric.buildActivity(GattExplorerActivity.class, intent).setup();
        GattExplorerActivity activity = controller.get();
        // The only connection the screen opened; peer exposes the last bytes written to it.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt peer = shadowOf(gatt);
        // The shadow reports the connection as up, and idling runs the callbacks that discover and
        // list the service.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();

        ViewGroup services = activity.findViewById(R.id.servicesContainer);
        assertEquals(1, services.getChildCount());
        // Each service header shows the UUID and its type in brackets.
        assertEquals(SERVICE + " (PRIMARY)", text(services.getChildAt(0), R.id.tvServiceTitle));
        // Each characteristic label is its UUID, a newline, then its properties joined by " | ".
        assertTrue(findText(services, CHAR + "\nREAD | WRITE | NOTIFY") != null);

        // The value is set before READ is pressed, so the read returns these bytes.
        ch.setValue("ST,GS,+1.500kg".getBytes(StandardCharsets.ISO_8859_1));
        findText(services, "READ").performClick();
        idle();
        assertTrue(text(activity, R.id.tvMonitorLogs).contains("RX READ " + CHAR + " HEX: 53 54 2C 47 53 2C 2B 31 2E 35 30 30 6B 67 | ASCII: ST,GS,+1.500kg"));
        // The read value is split into status, mode, weight and unit fields; with no command
        // prefix, Command reads None.
        assertEquals("Command: None\nStatus: ST = Stable\nMode: GS = Gross weight\nWeight: +1.500\nUnit: kg (Kilograms)",
                text(activity, R.id.tvDetectedPattern));
        assertTrue(text(activity, R.id.tvAnalyzerSummary).startsWith("=== PROTOCOL PATTERN ANALYSIS ==="));

        ((EditText) activity.findViewById(R.id.etRawAscii)).setText("GET\\r\\n");
        activity.findViewById(R.id.btnSendRawAscii).performClick();
        idle();
        assertArrayEquals("GET\r\n".getBytes(StandardCharsets.ISO_8859_1), peer.getLatestWrittenBytes());
        ((EditText) activity.findViewById(R.id.etRawHex)).setText("02 0D");
        activity.findViewById(R.id.btnSendRawHex).performClick();
        idle();
        assertArrayEquals(new byte[]{0x02, 0x0D}, peer.getLatestWrittenBytes());
        // In the ASCII column 0x02 shows as \x02 and 0x0D as \r, so control bytes stay readable.
        assertTrue(text(activity, R.id.tvMonitorLogs).contains("TX " + CHAR + " HEX: 02 0D | ASCII: \\x02\\r"));
        ((EditText) activity.findViewById(R.id.etRawHex)).setText("0G");
        activity.findViewById(R.id.btnSendRawHex).performClick();
        idle();
        assertTrue(text(activity, R.id.tvConnStatus).startsWith("Error: Invalid HEX input"));

        // findText searches the whole services container and returns the first match, which the
        // assertions below expect to be CHAR's button.
        findText(services, "NOTIFY ON").performClick();
        idle();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, peer.getLatestWrittenBytes());
        assertEquals("Notifications enabled for " + CHAR, text(activity, R.id.tvConnStatus));
        // After a successful enable, the button's text has changed to NOTIFY OFF.
        findText(services, "NOTIFY OFF").performClick();
        idle();
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, peer.getLatestWrittenBytes());
        // The label's parent is CHAR2's row, so the following search stays inside it.
        View refusedRow = (View) findText(services, CHAR2 + "\nNOTIFY").getParent();
        findText(refusedRow, "NOTIFY ON").performClick();
        idle();
        assertTrue(text(activity, R.id.tvConnStatus).startsWith("Error: "));
        // After the refused write the button still reads NOTIFY ON, so its state was not flipped.
        assertTrue(findText(refusedRow, "NOTIFY ON") != null);

        String monitor = text(activity, R.id.tvMonitorLogs);
        activity.findViewById(R.id.btnCopyMonitor).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(monitor, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btnExportMonitor).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(monitor, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.btnClearMonitor).performClick();
        assertEquals("", text(activity, R.id.tvMonitorLogs));

        // Destroying the activity must close the GATT connection.
        controller.destroy();
        assertTrue(peer.isClosed());
    }

    @Test
    public void withoutExtrasTheSavedTargetIsUsedAndWithNoneNothingConnects() {
        // With no extras and nothing saved, the screen names no target and stays unconnected.
        GattExplorerActivity activity = Robolectric.buildActivity(GattExplorerActivity.class).setup().get();
        idle();
        assertEquals("No target device", text(activity, R.id.tvTargetName));
        assertEquals("Not connected", text(activity, R.id.tvConnStatus));
        // Sending with no connection is refused with an error instead of a write.
        activity.findViewById(R.id.btnSendRawAscii).performClick();
        idle();
        assertEquals("Error: Not connected or characteristic is null.", text(activity, R.id.tvConnStatus));

        SettingsRepository settings = new SettingsRepository(app);
        settings.setTargetDeviceName("Saved Scale");
        settings.setTargetDeviceAddress(ADDRESS);
        // A new activity reads the saved target, shows its name and starts connecting; only one
        // connection exists for ADDRESS, since the first screen opened none.
        activity = Robolectric.buildActivity(GattExplorerActivity.class).setup().get();
        idle();
        assertEquals("Saved Scale", text(activity, R.id.tvTargetName));
        assertEquals("Connecting to " + ADDRESS + "...", text(activity, R.id.tvConnStatus));
        assertEquals(1, shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts either a view or the activity; any other object fails with ClassCastException.
     */
    private static String text(Object root, int id) {
        View view = root instanceof View ? ((View) root).findViewById(id) : ((GattExplorerActivity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The first view under root whose text is exactly the given text. */
    private static View findText(View root, String wanted) {
        // Depth-first, checking a view before its children, so the first match in layout order
        // wins. Null comes back when nothing matches, and callers that click the result then fail
        // with a NullPointerException.
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }
}
